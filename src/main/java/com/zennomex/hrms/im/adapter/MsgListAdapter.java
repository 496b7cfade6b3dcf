/*
 * Shows message records in a ListView. Each row shows the time, sender name and avatar, and places
 * the avatar on the right when the message's user id equals the saved account and on the left
 * otherwise. The content area is filled by a MsgRecordItemProvider looked up in MsgProviderTag by
 * the runtime class of the message content. That provider's view is inflated into the row's
 * MsgRecordContainerView and bound. A long press goes to IMsgRecordActivity and a normal click
 * goes to the provider. bindView also writes the fromUser flag back onto each UIMessage.
 */
package com.zennomex.hrms.im.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.im.activity.IMsgRecordActivity;
import com.zennomex.hrms.im.uimessage.MsgProviderTag;
import com.zennomex.hrms.im.uimessage.MsgRecordContainerView;
import com.zennomex.hrms.im.uimessage.MsgRecordItemProvider;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;

public class MsgListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<UIMessage> mData;
    private MsgProviderTag providers = new MsgProviderTag();
    private IMsgRecordActivity iMsgRecordActivity;
    /**
     * Read once when the adapter is built, so a later change to the saved account is not seen by
     * this instance.
     */
    private String userId = SharedPreferenceUtils.getSavedUserAcount();
    public MsgListAdapter(Context context, ArrayList<UIMessage> datas,IMsgRecordActivity iMsgRecordActivity) {
        mContext = context;
        mData = datas;
        this.iMsgRecordActivity = iMsgRecordActivity;
    }

    protected class ViewHolder
    {

        public TextView tvTitle ;
        public TextView tvTime ;
        public AsyncImageView imgAvatar ;
        public AsyncImageView imgAvatarRight ;
        public MsgRecordContainerView containerView;

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift whenever items are inserted or removed.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        // A recycled view already carries the ViewHolder that newView stored in its tag, so only
        // new views are inflated.
        if(convertView != null){
            view = convertView;
        }else{
            view = newView(mContext,position,parent);
        }
        bindView(view,position,mData.get(position));
        return view;
    }


    private View newView(Context context, final int position, ViewGroup parent){
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_record, null);
        ViewHolder holder = new ViewHolder();
        holder.tvTime=(TextView)view.findViewById(R.id.rc_time);
        holder.imgAvatar=(AsyncImageView)view.findViewById(R.id.rc_left);

        holder.imgAvatarRight=(AsyncImageView)view.findViewById(R.id.rc_right);
        holder.tvTitle=(TextView)view.findViewById(R.id.rc_title);
        holder.containerView=(MsgRecordContainerView)view.findViewById(R.id.rc_content);
        view.setTag(holder);
        return view;
    }

    private void bindView(View view, final int position, final UIMessage data){
        // A null item returns early and leaves a recycled view showing whatever it was last bound
        // to.
        if(data==null) return;
        ViewHolder holder = (ViewHolder) view.getTag();
        // getDateTime is parsed with the yyyy-MM-dd HH:mm:ss pattern and turned into a relative
        // time description by Utils.
        holder.tvTime.setText(Utils.getTimeRecentDescribe(data.getDateTime(),"yyyy-MM-dd HH:mm:ss"));
        // When no account is saved, userId is null and every message is drawn as incoming, with
        // the left avatar.
        if(userId!=null &&userId.equals(data.getUserId())){
            holder.imgAvatarRight.setAvatar(Uri.parse(data.getAvatar()));
            holder.imgAvatarRight.setVisibility(View.VISIBLE);
            holder.imgAvatar.setVisibility(View.GONE);
            // The side is stored on the message object before provider.bindView receives it.
            data.setFromUser(true);
        }else{
            holder.imgAvatar.setAvatar(Uri.parse(data.getAvatar()));
            holder.imgAvatarRight.setVisibility(View.GONE);
            holder.imgAvatar.setVisibility(View.VISIBLE);
            data.setFromUser(false);
        }

        holder.tvTitle.setText(data.getUserName());
        // The provider is chosen by the exact runtime class of the message content, so each
        // content class needs an entry in MsgProviderTag.
        final MsgRecordItemProvider  provider = providers.getProvider(data.getMessageContent().getClass());
        // The container gives back the provider's content view for this row, and that view is
        // bound and gets the listeners.
        final View itemView =  holder.containerView.inflate(provider);
        provider.bindView(itemView, position, data);
        // The listeners are set again on each bind so they capture the current position and data
        // rather than those of a recycled row.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                iMsgRecordActivity.onMessageLongClick(position);
                // Returning true consumes the long press, so the click listener below does not
                // also fire for it.
                return true;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.onItemClick(itemView,position,data);
            }
        });
    }
}
