package com.zennomex.hrms.im.uimessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennomex.hrms.R;

import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.message.TextMessage;

/**
 * Renders text messages of a chat record: the text (links clickable) in a bubble on the sender's
 * side. Copying is offered by the record screen's long-press menu.
 */
public class TextMsgItemProvider implements MsgRecordItemProvider<UIMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View result = LayoutInflater.from(context).inflate(R.layout.item_text_message_record, null);

        ViewHolder holder = new ViewHolder();
        holder.message = (AutoLinkTextView) result.findViewById(R.id.txt);
        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View v, int index, UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        TextMessage textMessage = (TextMessage) data.getMessageContent();

        holder.message.setText(textMessage.getContent());
        if (data.isFromUser()) {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.message.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
    }

    @Override
    public void onItemClick(View view, int position, UIMessage message) {
    }

    private static class ViewHolder {
        AutoLinkTextView message;
    }
}
