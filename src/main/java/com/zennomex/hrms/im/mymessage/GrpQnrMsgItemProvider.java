/*
 * Shows a published questionnaire as a chat card and opens its detail page when tapped. newView
 * inflates the questionnaire card, saves the Context and caches the title, image and description
 * views in a ViewHolder tag. bindView fills them from the release extra data and chooses the
 * bubble side by direction. onItemClick formats the detail URL with the questionnaire id and opens
 * it with the Context captured earlier.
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
import com.zennomex.hrms.im.myplugin.QuestionnairePlugin;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Ties GrpQnrMessage to this provider, using the annotation's defaults.
 */
@ProviderTag(messageContent = GrpQnrMessage.class)
public class GrpQnrMsgItemProvider extends IContainerItemProvider.MessageProvider<GrpQnrMessage> {
    private Context mContext;

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_msg_grpqnr, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
        viewHolder.imgQuestionnaire = (ImageView) view.findViewById(R.id.img_questionnaire);
        viewHolder.txtDescription = (TextView) view.findViewById(R.id.txt_questionnaire_description);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, int i, GrpQnrMessage grpQnrMessage, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        GrpQnrMessage.ReleaseQuestionnaireDataExtra qnrDataExtra = grpQnrMessage.getReleaseQuestionnaireDataExtra();
        // The fixed questionnaire thumbnail and the texts are applied only when extra data exists,
        // so a null extra leaves them unchanged.
        if (qnrDataExtra != null) {
            viewHolder.txtTitle.setText(qnrDataExtra.questionnaireTitle);
            viewHolder.txtDescription.setText(qnrDataExtra.questionnaireDescription);
            viewHolder.imgQuestionnaire.setImageResource(R.drawable.questionnaire_thumbnails);
        }

        // Left bubble for received messages and right bubble for sent ones. Other directions keep
        // the existing background.
        if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        } else if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
            view.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        }
    }

    @Override
    public Spannable getContentSummary(GrpQnrMessage grpQnrMessage) {
        // No summary text is built here.
        return null;
    }

    @Override
    public void onItemClick(View view, int i, GrpQnrMessage grpQnrMessage, UIMessage uiMessage) {
        // Detail page URL; %s is filled with the questionnaire id
        String strUrl = QuestionnairePlugin.getUrlQuestionnaire(QuestionnairePlugin.URL_QUESTIONNAIRE_DETAIL);
        GrpQnrMessage.ReleaseQuestionnaireDataExtra data = grpQnrMessage.getReleaseQuestionnaireDataExtra();
        // Navigation needs both the data block and a non-null questionnaireId.
        if (data != null && data.questionnaireId != null) {
            strUrl = String.format(strUrl, data.questionnaireId);
            // The questionnaireId fills the URL's %s, and the page title comes from the
            // questionnaire string.
            BaseOpenNetViewActivity.startActivity(mContext, strUrl, Utils.getString(R.string.questionnaire), "Y");
        }
    }

    public class ViewHolder {
        TextView txtTitle;
        ImageView imgQuestionnaire;
        TextView txtDescription;
    }
}
