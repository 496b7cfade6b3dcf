// Stand-in for the RongCloud IM kit (io.rong.imkit), written from this app's calls: the conversation screen's input area: a text box with a send button, and the row of plugins of the registered extension modules.
package io.rong.imkit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {

    private ConversationFragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final EditText input;
    private final LinearLayout pluginRow;
    private final HorizontalScrollView pluginScroll;

    /**
     * Only a Context constructor and an input area built in code: the kit's RongExtension also
     * takes an AttributeSet so that layouts can declare it, and its input bar has emoticon and
     * voice controls that this stub lacks.
     */
    public RongExtension(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = dp(4);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(padding, padding, padding, padding);
        input = new EditText(context);
        input.setHint("输入消息");
        inputRow.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        inputRow.addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pluginScroll = new HorizontalScrollView(context);
        pluginRow = new LinearLayout(context);
        pluginRow.setOrientation(HORIZONTAL);
        pluginRow.setPadding(padding, padding, padding, padding);
        pluginScroll.addView(pluginRow);
        addView(pluginScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() == 0 || fragment == null) {
                    return;
                }
                input.setText("");
                fragment.onSendToggleClick(v, text);
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@'
                        && (conversationType == Conversation.ConversationType.GROUP
                        || conversationType == Conversation.ConversationType.DISCUSSION)) {
                    RongMentionManager.getInstance().onMentionInput(RongExtension.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Kit: ties the input area to its conversation screen and shows that conversation's plugins. */
    public void setConversation(ConversationFragment fragment, Conversation.ConversationType conversationType,
                                String targetId) {
        this.fragment = fragment;
        this.conversationType = conversationType;
        this.targetId = targetId;
        refreshPlugins();
    }

    /** Kit: rebuilds the plugin row from the modules registered now. */
    public void refreshPlugins() {
        pluginRow.removeAllViews();
        if (conversationType != null) {
            for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
                List<IPluginModule> plugins = module.getPluginModules(conversationType);
                if (plugins != null) {
                    for (IPluginModule plugin : plugins) {
                        pluginRow.addView(pluginView(plugin));
                    }
                }
            }
        }
        pluginScroll.setVisibility(pluginRow.getChildCount() == 0 ? GONE : VISIBLE);
    }

    private View pluginView(final IPluginModule plugin) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(dp(8), dp(4), dp(8), dp(4));
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(plugin.obtainDrawable(context));
        item.addView(icon, new LayoutParams(dp(48), dp(48)));
        TextView title = new TextView(context);
        title.setText(plugin.obtainTitle(context));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        item.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plugin.onClick(fragment, RongExtension.this);
            }
        });
        return item;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public EditText getInputEditText() {
        return input;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
