/*
 * Shows an activity-change message as a chat card with a title, a description and a thumbnail, and
 * opens the activity's detail page when the card is tapped. newView inflates the shared activity
 * card layout and caches its child views in a ViewHolder on the tag, which bindView expects to
 * find there. onItemClick reuses the Context that newView stored, so it needs newView to have run
 * at least once.
 */
package com.zennomex.hrms.im.mymessage;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.im.myplugin.ActPlugin;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Registers this provider for GrpActModifyMessage and keeps the annotation's default display
 * options.
 */
@ProviderTag(messageContent = GrpActModifyMessage.class)
public class GrpActModifyMsgItemProvider extends IContainerItemProvider.MessageProvider<GrpActModifyMessage> {
    private Context mContext;
    private final String TAG = "GrpActMsgItemProvider";

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_grpact, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
        viewHolder.imageAct = (ImageView) view.findViewById(R.id.img_act);
        viewHolder.txtActDes = (TextView) view.findViewById(R.id.txt_act_description);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, int i, GrpActModifyMessage grpActModifyMessage, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        GrpActModifyMessage.ModifyActExtraData actExtraData = grpActModifyMessage.getModifyActExtraData();

        // With no extra data, the text and image are not touched at all; only the background below
        // is set.
        if (actExtraData != null) {
            viewHolder.txtTitle.setText(actExtraData.activityTitle);
            viewHolder.txtActDes.setText(actExtraData.activityDescription);
            ImageLoadUtils.loadImage(actExtraData.imageUri, viewHolder.imageAct, R.drawable.act_thumbnails);
        }

        // Received messages get the left bubble and sent ones get the right bubble. Any other
        // direction leaves the current background in place.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        } else if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        }
    }

    @Override
    public Spannable getContentSummary(GrpActModifyMessage grpActModifyMessage) {
        // No summary text is built for this message type.
        return null;
    }

    @Override
    public void onItemClick(View view, int i, GrpActModifyMessage grpActModifyMessage, UIMessage uiMessage) {
        // Detail page URL; %s is filled with the activity id
        String strUrl = ActPlugin.getUrlAct(ActPlugin.URL_ACT_DETAIL);
        GrpActModifyMessage.ModifyActExtraData data = grpActModifyMessage.getModifyActExtraData();
        // A missing extra block or a null id skips navigation entirely.
        if (data != null && data.activityId != null) {
            // activityId fills the template's %s; extra arguments that String.format finds no slot
            // for are ignored.
            strUrl = String.format(strUrl, data.activityId);
            LogUtils.e(TAG, strUrl + "-");
            // Opens the page under the act title string, using the Context captured in newView.
            BaseOpenNetViewActivity.startActivity(mContext, strUrl, Utils.getString(R.string.act), "Y");
        }
    }

    class ViewHolder {
        TextView txtTitle;
        ImageView imageAct;
        TextView txtActDes;
    }
}
