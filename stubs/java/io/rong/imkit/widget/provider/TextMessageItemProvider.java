// Stand-in for the RongCloud IM kit (io.rong.imkit.widget.provider), written from this app's calls: the kit's own provider for text messages on the conversation screen (an app provider registered for TextMessage replaces it).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    private static final int SENT_COLOR = 0xFFB3E5FC;
    private static final int RECEIVED_COLOR = 0xFFEEEEEE;

    @Override
    public View newView(Context context, ViewGroup group) {
        AutoLinkTextView textView = new AutoLinkTextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        TextView textView = (TextView) v;
        textView.setText(content.getContent());
        textView.setBackgroundColor(message.getMessageDirection() == Message.MessageDirection.SEND
                ? SENT_COLOR : RECEIVED_COLOR);
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent() == null ? "" : data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
