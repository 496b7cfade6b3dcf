/*
 * The settings screen for a one-to-one chat. onCreate shows the partner with the id and default
 * portrait, then replaces them once the colleague details arrive. It also loads the no-disturb
 * state from the IM client and the pin state from shared preferences. The two switches report
 * through toggleToOn and toggleToOff into onSwitch. The other rows open history screens with the
 * numeric private type, start a group-creation flow, or clear the history after confirmation. When
 * group creation returns a new chat id, the result is passed back to the caller with code 2 and
 * the screen closes.
 */
package com.zennomex.hrms.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.UserInfoActivity;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.ColleagueDetailBean;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.utils.ContactUtils;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.SwitchView;
import com.zennomex.hrms.view.TipDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * A private chat's info: the person, a new group chat with them, the chat history screens,
 * no-disturb and pin, clearing the history. A chat created here comes back to
 * ConversationActivity as result 2 (discussionId + title or groupId + groupTitle).
 */
public class PrivateInfoActivity extends BaseSwipeActivity
        implements View.OnClickListener, SwitchView.OnStateChangedListener {
    /**
     * Request code for the ContactActivity flow started from the add button, matched in
     * onActivityResult.
     */
    private static final int REQUEST_CONTACT = 1;
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

    private String targetId;
    /**
     * name and avatar hold whatever showPerson last displayed; the add button copies them into the
     * StaffInfo it passes on.
     */
    private String name;
    private String avatar;
    private TextView txtName;
    private ImageView imgAvatar;
    private SwitchView swNoDisturb;
    private SwitchView swTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_private_info);
        setStatusBar(true);
        targetId = getIntent().getStringExtra("targetId");
        ((BaseHeaderBar) findViewById(R.id.bb_bar)).setTitle(getString(R.string.chat_info_title));
        txtName = (TextView) findViewById(R.id.txt_name);
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        swNoDisturb = (SwitchView) findViewById(R.id.sw_no_disturb);
        swTop = (SwitchView) findViewById(R.id.sw_top);
        for (int id : new int[]{R.id.lyt_person, R.id.img_add, R.id.rl_search, R.id.rl_file, R.id.rl_img,
                R.id.rl_link, R.id.rl_clear}) {
            findViewById(id).setOnClickListener(this);
        }
        // Draws the id with the default portrait straight away. The detail callback below later
        // calls showPerson again with the real name and avatar.
        showPerson(targetId, null);
        ContactUtils.getPersonInfor(targetId, new ContactUtils.SuccessCallBack() {
            @Override
            public void success(ColleagueDetailBean detail) {
                showPerson(detail.getEmpName(), detail.getAvatar());
            }
        });
        RongIM.getInstance().getConversationNotificationStatus(PRIVATE, targetId,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        // The switch is set from the server state before the listener is attached
                        // below, so this initial toggle does not go through onSwitch and write the
                        // state back.
                        swNoDisturb.toggleSwitch(status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        swNoDisturb.setOnStateChangedListener(this);
        // Pinning is read from local preferences, not from the IM client, and again before the
        // listener is attached.
        swTop.toggleSwitch(SharedPreferenceUtils.isMessageTop(targetId));
        swTop.setOnStateChangedListener(this);
    }

    @Override
    public void toggleToOn(SwitchView view) {
        onSwitch(view, true);
    }

    @Override
    public void toggleToOff(SwitchView view) {
        onSwitch(view, false);
    }

    /**
     * Any switch other than swTop is treated as the no-disturb switch.
     */
    private void onSwitch(SwitchView view, boolean on) {
        if (view == swTop) {
            setTop(on);
        } else {
            setNoDisturb(on);
        }
    }

    private void showPerson(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
        txtName.setText(name);
        ImageLoadUtils.loadCircleImage(avatar, imgAvatar, R.drawable.man_portrait);
    }

    private void setNoDisturb(final boolean on) {
        RongIM.getInstance().setConversationNotificationStatus(PRIVATE, targetId,
                on ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                        : Conversation.ConversationNotificationStatus.NOTIFY,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                        // The switch is set to the requested state only after the IM client
                        // confirms the change; on error the user just sees the error message.
                        swNoDisturb.toggleSwitch(on);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(PrivateInfoActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** Pins or unpins the chat on the messages page. */
    private void setTop(boolean top) {
        SharedPreferenceUtils.setChannelTop(targetId, top);
        swTop.toggleSwitch(top);
    }

    @Override
    public void onClick(View v) {
        // The history screens receive the conversation type as its numeric value rather than the
        // enum.
        int type = PRIVATE.getValue();
        switch (v.getId()) {
            case R.id.lyt_person:
                UserInfoActivity.startActivity(this, targetId);
                break;
            case R.id.img_add:
                // The current partner is wrapped as a StaffInfo with the target id in every id
                // field and passed as "baseStaffs". This lets the contact picker treat them as
                // already part of the new chat.
                StaffInfo staff = new StaffInfo();
                staff.setUserId(targetId);
                staff.setUserIdOrAccount(targetId);
                staff.setAccountNumber(targetId);
                staff.setUserName(name);
                staff.setAvatar(avatar);
                ArrayList<StaffInfo> baseStaffs = new ArrayList<>();
                baseStaffs.add(staff);
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("mode", ContactActivity.MODE_DISCUSSION);
                intent.putParcelableArrayListExtra("baseStaffs", baseStaffs);
                startActivityForResult(intent, REQUEST_CONTACT);
                break;
            case R.id.rl_search:
                MsgSearchActivity.startActivity(this, targetId, type);
                break;
            case R.id.rl_file:
                MsgFileListActivity.startActivity(this, targetId, type);
                break;
            case R.id.rl_img:
                MsgImgListActivity.startActivity(this, targetId, type);
                break;
            case R.id.rl_link:
                MsgLinkListActivity.startActivity(this, targetId, type);
                break;
            case R.id.rl_clear:
                // Clearing runs only from the positive button; the negative button has no listener
                // and just closes the dialog.
                new TipDialog.Builder(this)
                        .setContent(getString(R.string.chat_clear_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                clearHistory();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create().show();
                break;
            default:
                break;
        }
    }

    private void clearHistory() {
        RongIM.getInstance().clearMessages(PRIVATE, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean cleared) {
                Toast.makeText(PrivateInfoActivity.this, R.string.chat_cleared, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(PrivateInfoActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that actually created a discussion or group is forwarded. A
        // cancelled or empty result leaves this screen open.
        if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null
                && (data.hasExtra("discussionId") || data.hasExtra("groupId"))) {
            // The intent is passed on unchanged under result code 2, so the caller reads the same
            // discussionId/title or groupId/groupTitle extras.
            setResult(2, data);
            finish();
        }
    }
}
