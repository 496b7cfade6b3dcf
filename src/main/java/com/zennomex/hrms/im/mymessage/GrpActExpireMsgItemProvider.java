/*
 * Renders an activity-expiry message as a chat item and opens the activity's detail page when the
 * item is tapped. newView inflates the layout and stores a ViewHolder in the view's tag. bindView
 * reads that tag back, so it must be given a view built by newView. The Context captured in
 * newView is kept in a field and later used by onItemClick to start the page, so clicks depend on
 * newView having run first.
 */
package com.zennomex.hrms.im.mymessage;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.im.myplugin.ActPlugin;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * The kit's ProviderTag maps GrpActExpireMessage to this provider and switches off the portrait
 * and the name-prefixed summary.
 */
@ProviderTag(messageContent = GrpActExpireMessage.class, showPortrait = false, showSummaryWithName = false)
public class GrpActExpireMsgItemProvider extends IContainerItemProvider.MessageProvider<GrpActExpireMessage> {
    private Context mContext;
    private static final String TAG = "GrpActExMsgItemProvider";

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_grpactexpire, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgAct = (ImageView) view.findViewById(R.id.img_act);
        viewHolder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
        viewHolder.txtActdescription = (TextView) view.findViewById(R.id.txt_act_description);
        viewHolder.rltContainer = (RelativeLayout) view.findViewById(R.id.rlt_container);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, int i, GrpActExpireMessage grpActExpireMessage, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        GrpActExpireMessage.ExpireActExtraData data = grpActExpireMessage.getExpireActExtraData();
        if (data != null) {
            // A non-null title wins even when it is empty; the description is used only when the
            // title is null.
            if (data.activityTitle != null)
                viewHolder.txtActdescription.setText(data.activityTitle);
            else
                viewHolder.txtActdescription.setText(data.activityDescription);
            // Joins message and date with one space, so "Ends" and "X" give "Ends X", and a null
            // part prints as "null". Without extra data, both text views are left unchanged.
            viewHolder.txtTitle.setText(String.format("%s %s", grpActExpireMessage.getMessage(), data.expireDate));
        }

        // Always the left bubble, whatever the message direction.
        viewHolder.rltContainer.setBackgroundResource(R.drawable.rc_ic_bubble_left);
    }

    @Override
    public Spannable getContentSummary(GrpActExpireMessage grpActExpireMessage) {
        return null;
    }

    @Override
    public void onItemClick(View view, int i, GrpActExpireMessage grpActExpireMessage, UIMessage uiMessage) {
        // Detail page URL; %s is filled with the activity id
        String strUrl = ActPlugin.getUrlAct(ActPlugin.URL_ACT_DETAIL);
        GrpActExpireMessage.ExpireActExtraData data = grpActExpireMessage.getExpireActExtraData();
        // Without extra data or an id there is nothing to put into the URL, so the tap does
        // nothing.
        if (data != null && data.activityId != null) {
            strUrl = String.format(strUrl, data.activityId);
            LogUtils.e(TAG, strUrl + "-");
            // Uses the Context saved by newView and the act string as the page title.
            BaseOpenNetViewActivity.startActivity(mContext, strUrl, Utils.getString(R.string.act), "Y");
        }
    }

    class ViewHolder {
        TextView txtTitle;
        ImageView imgAct;
        TextView txtActdescription;
        RelativeLayout rltContainer;
    }
}
