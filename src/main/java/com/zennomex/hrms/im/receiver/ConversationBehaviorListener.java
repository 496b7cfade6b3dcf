package com.zennomex.hrms.im.receiver;

import android.content.Context;
import android.view.View;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Taps on the conversation screen. In a secret home (IS_SECRET_HOME, set by ConversationActivity)
 * message taps and long presses are consumed, so no content is opened, copied or forwarded out of
 * the protected screen; elsewhere the kit handles them.
 */
public class ConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

    /** true while a secret home's conversation is open */
    public static boolean IS_SECRET_HOME = false;

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return IS_SECRET_HOME;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return IS_SECRET_HOME;
    }
}
