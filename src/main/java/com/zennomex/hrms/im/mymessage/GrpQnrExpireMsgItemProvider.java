/*
 * Renders a questionnaire-expiry message as a chat item and opens the questionnaire's detail page
 * when tapped. newView inflates the layout, keeps the Context and tags the view with a ViewHolder
 * that bindView relies on. bindView shows a fixed thumbnail, the questionnaire title and a line
 * combining the message with the expiry date. Every item gets the left bubble. onItemClick fills
 * the detail URL with the questionnaire id and starts the page with the stored Context.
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
import com.zennomex.hrms.im.myplugin.QuestionnairePlugin;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Maps GrpQnrExpireMessage to this provider with the portrait and the name-prefixed summary
 * switched off.
 */
@ProviderTag(messageContent = GrpQnrExpireMessage.class, showPortrait = false, showSummaryWithName = false)
public class GrpQnrExpireMsgItemProvider extends IContainerItemProvider.MessageProvider<GrpQnrExpireMessage> {
    private Context mContext;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_qnrexpire, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgQuestionnaire = (ImageView) view.findViewById(R.id.img_questionnaire);
        viewHolder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
        viewHolder.txtQuestionnaireDescription = (TextView) view.findViewById(R.id.txt_questionnaire_description);
        viewHolder.rltContainer = (RelativeLayout) view.findViewById(R.id.rlt_container);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, int i, GrpQnrExpireMessage grpQnrExpireMessage, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        GrpQnrExpireMessage.QnrExpireMsgDataExtra data = grpQnrExpireMessage.getQnrExpireMsgDataExtra();
        // Without expiry data, the image and both texts are left untouched.
        if (data != null) {
            viewHolder.imgQuestionnaire.setImageResource(R.drawable.questionnaire_thumbnails);
            viewHolder.txtQuestionnaireDescription.setText(data.questionnaireTitle);
            // Message and date are joined by one space, e.g. "Closes" and "X" give "Closes X"; a
            // null date prints as "null".
            viewHolder.txtTitle.setText(String.format("%s %s", grpQnrExpireMessage.getMessage(), data.expireDate));
        }
        // Set on every bind, and never depends on message direction.
        viewHolder.rltContainer.setBackgroundResource(R.drawable.rc_ic_bubble_left);
    }

    @Override
    public Spannable getContentSummary(GrpQnrExpireMessage grpQnrExpireMessage) {
        // No summary text is built for this message type.
        return null;
    }

    @Override
    public void onItemClick(View view, int i, GrpQnrExpireMessage grpQnrExpireMessage, UIMessage uiMessage) {
        // Detail page URL; %s is filled with the questionnaire id
        String strUrl = QuestionnairePlugin.getUrlQuestionnaire(QuestionnairePlugin.URL_QUESTIONNAIRE_DETAIL);
        GrpQnrExpireMessage.QnrExpireMsgDataExtra data = grpQnrExpireMessage.getQnrExpireMsgDataExtra();
        // A missing data block or a null questionnaireId makes the tap do nothing.
        if (data != null && data.questionnaireId != null) {
            strUrl = String.format(strUrl, data.questionnaireId);
            // The page is titled with the questionnaire string and opened through the Context from
            // newView.
            BaseOpenNetViewActivity.startActivity(mContext, strUrl, Utils.getString(R.string.questionnaire), "Y");
        }
    }

    class ViewHolder {
        TextView txtTitle;
        ImageView imgQuestionnaire;
        TextView txtQuestionnaireDescription;
        RelativeLayout rltContainer;
    }
}
