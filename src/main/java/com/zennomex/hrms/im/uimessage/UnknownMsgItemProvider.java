/*
 * Fallback row for records whose content type has no provider. It shows a grey line that names the
 * record's object name, places the bubble on the right for the user's own messages and on the left
 * for others, and ignores taps.
 */
package com.zennomex.hrms.im.uimessage;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennomex.hrms.R;

import io.rong.imkit.widget.AutoLinkTextView;

public class UnknownMsgItemProvider implements MsgRecordItemProvider<UIMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View result = LayoutInflater.from(context).inflate(R.layout.item_text_message_record, null);

        ViewHolder holder = new ViewHolder();
        holder.message = (AutoLinkTextView) result.findViewById(R.id.txt);
        result.setTag(holder);
        return result;
    }

    @Override
    public void bindView(View v, int position, UIMessage messageContent) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // Html.fromHtml turns the font tag into grey-coloured text; the object name is placed
        // inside the tag as it is.
        String text = "<font color=#B2B2B2>\u6682\u4e0d\u652f\u6301\u89e3\u6790\u8be5\u7c7b\u578b\u6d88\u606f\uff1a" + messageContent.getObjectName() + "</font>";
        holder.message.setText(Html.fromHtml(text));
        if (messageContent.isFromUser()) {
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
        boolean longClick;
    }
}
