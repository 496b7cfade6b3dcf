// Stand-in for the RongCloud IM kit (io.rong.imkit.mention), written from this app's calls: handles '@' in the conversation input: asks the app's listener, else offers the group's members (from the group-members provider), and inserts the chosen member's name.
package io.rong.imkit.mention;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.List;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongMentionManager {

    private static final RongMentionManager INSTANCE = new RongMentionManager();

    private IMentionedInputListener mentionedInputListener;
    private WeakReference<EditText> inputRef = new WeakReference<EditText>(null);

    private RongMentionManager() {
    }

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        mentionedInputListener = listener;
    }

    /**
     * Inserts "@name " for the member at the cursor of the input where '@' was last typed (just
     * "name " if the '@' is right before the cursor).
     */
    public void mentionMember(UserInfo userInfo) {
        EditText input = inputRef.get();
        if (input == null || userInfo == null) {
            return;
        }
        String name = userInfo.getName() != null ? userInfo.getName() : userInfo.getUserId();
        Editable text = input.getText();
        int cursor = input.getSelectionStart();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        String insert = (cursor > 0 && text.charAt(cursor - 1) == '@' ? "" : "@") + name + " ";
        // Only the text is inserted. No list of mentioned user ids is kept or attached to the
        // message, which the real kit records as the message's mention info.
        text.insert(cursor, insert);
        input.setSelection(cursor + insert.length());
    }

    /** Kit: '@' was typed in the input of {@code extension}. */
    public void onMentionInput(RongExtension extension) {
        inputRef = new WeakReference<EditText>(extension.getInputEditText());
        Conversation.ConversationType type = extension.getConversationType();
        String targetId = extension.getTargetId();
        IMentionedInputListener listener = mentionedInputListener;
        if (listener != null && listener.onMentionedInput(type, targetId)) {
            return;
        }
        RongIM.IGroupMembersProvider provider = RongIM.getInstance().getGroupMembersProvider();
        if (type != Conversation.ConversationType.GROUP || provider == null) {
            return;
        }
        final Context context = extension.getContext();
        provider.getGroupMembers(targetId, new RongIM.IGroupMemberCallback() {
            @Override
            public void onGetGroupMembersResult(final List<UserInfo> members) {
                if (members == null || members.isEmpty()) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String[] names = new String[members.size()];
                        for (int i = 0; i < names.length; i++) {
                            UserInfo member = members.get(i);
                            names[i] = member.getName() != null ? member.getName() : member.getUserId();
                        }
                        // Members are offered in a plain options dialog, where the real kit opens
                        // its own member-selection screen.
                        OptionsPopupDialog.newInstance(context, names)
                                .setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                                    @Override
                                    public void onOptionsItemClicked(int which) {
                                        mentionMember(members.get(which));
                                    }
                                }).show();
                    }
                });
            }
        });
    }
}
