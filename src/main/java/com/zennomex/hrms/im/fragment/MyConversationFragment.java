/*
 * Takes over the send button so that in a secret home the typed text is encrypted before it
 * leaves; everywhere else sending stays the kit's own. setTypeExtra must be given the
 * conversation's type, password, target and conversation type before the user sends. Until then
 * type is 0, so text goes out unencrypted.
 */
package com.zennomex.hrms.im.fragment;

import android.view.View;

import com.zennomex.hrms.activity.ConversationActivity;
import com.zennomex.hrms.im.mymessage.MyCipherTextMessageItemProvider;
import com.zennomex.hrms.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The conversation screen's fragment. In a secret home (type 1) typed text is sent encrypted with
 * the home's password; the FLAG_SECURE the activity sets on its window stays.
 */
public class MyConversationFragment extends ConversationFragment {
    private int type;
    private String key;
    private String targetId;
    private Conversation.ConversationType conversationType;

    public void setTypeExtra(int type, String key, String targetId, Conversation.ConversationType conversationType) {
        this.type = type;
        this.key = key;
        this.targetId = targetId;
        this.conversationType = conversationType;
    }

    @Override
    public void onSendToggleClick(View v, String text) {
        // A null or empty password also takes the plain path, so text is never encrypted with an
        // empty key.
        if (type != ConversationActivity.TYPE_SECRET_HOME || StringUtils.isEmpty(key)) {
            super.onSendToggleClick(v, text);
            return;
        }
        Message message = new Message();
        message.setConversationType(conversationType);
        message.setTargetId(targetId);
        // The cipher text travels as an ordinary TextMessage, and MyCipherTextMessageItemProvider
        // decrypts it with the same password when it is shown.
        message.setContent(TextMessage.obtain(MyCipherTextMessageItemProvider.encrypt(text, key)));
        // The three nulls pass no push content, no push data and no send callback.
        RongIM.getInstance().sendMessage(message, null, null, null);
    }
}
