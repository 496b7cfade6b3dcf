// Stand-in for the RongCloud IM kit (io.rong.imkit.mention), written from this app's calls: told when '@' is typed in a group or discussion conversation's input.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {

    /** @return true if the app shows its own member picker (then the kit shows none) */
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
