// Stand-in for the RongCloud IM kit (io.rong.imkit.widget.provider), written from this app's calls: a view provider for list rows, and MessageProvider, the base of the providers that render one message type on the conversation screen.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    /**
     * Renders messages whose content is K. Register with RongIM.registerMessageTemplate; the
     * class must carry a {@link io.rong.imkit.model.ProviderTag}.
     */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        /** Short text for the message, e.g. for a conversation list. */
        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        /** Does nothing unless overridden. */
        public void onItemLongClick(View view, int position, K content, UIMessage message) {
        }
    }
}
