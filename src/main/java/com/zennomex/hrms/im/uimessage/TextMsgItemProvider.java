package com.zennomex.hrms.im.uimessage;

import android.view.View;
import android.widget.TextView;

import com.zennomex.hrms.R;

import io.rong.message.TextMessage;

/**
 * Renders text messages of a chat record in the unknown row's text bubble (links clickable), on
 * the sender's side. Copying is offered by the record screen's long-press menu.
 */
public class TextMsgItemProvider extends UnknownMsgItemProvider {

    @Override
    public void bindView(View v, int index, UIMessage data) {
        TextView text = (TextView) v.findViewById(R.id.txt);
        text.setText(((TextMessage) data.getMessageContent()).getContent());
        text.setBackgroundResource(data.isFromUser() ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
    }
}
