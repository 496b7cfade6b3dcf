/*
 * Shows and edits one group from the GROUP_INFO extra. A GroupInfoPresenter loads the data and
 * answers through the callback methods at the end of the class, which fill the views and hide the
 * progress bar. Clicks on rows, member cells and switches are routed to the presenter or to other
 * screens. Add and delete results come back through onActivityResult, as does a picked avatar.
 * Results set along the way tell the caller about a rename (5), a member-count change (6) or
 * leaving the group (101); a later setResult replaces an earlier one.
 */
package com.zennomex.hrms.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.UserInfoActivity;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.NetErrorType;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.adapter.GroupInfoAdapter;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.presenter.GroupInfoPresenter;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.SwitchView;
import com.zennomex.hrms.view.TipDialog;
import com.zennomex.message.IM;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group's info screen (extra GROUP_INFO): members, name, avatar, bulletin, switches, chat
 * history entries, transfer, clear, quit or dismiss. Results for ConversationActivity: 5 with
 * "groupName", 6 with "count", 101 after leaving the group.
 */
public class GroupInfoActivity extends BaseSwipeActivity implements IGroupInfoActivity, View.OnClickListener,
        SwitchView.OnStateChangedListener {
    /**
     * Request codes for onActivityResult; COLUMNS must match the grid's column count for the
     * height calculation.
     */
    private static final int REQUEST_DELETE = 3;
    private static final int REQUEST_PICK_IMAGE = 7;
    private static final int REQUEST_ADD = 8;
    private static final int COLUMNS = 5;

    private GroupInfoPresenter presenter;
    private final ArrayList<StaffInfo> cells = new ArrayList<>();
    private GroupInfoAdapter adapter;
    private GridView grvMembers;
    private TextView txtMemberCount;
    private TextView txtGroupName;
    private ImageView imgAvatar;
    private TextView txtBulletin;
    private TextView txtQuit;
    private SwitchView switchNoDisturb;
    private SwitchView switchTop;
    private SwitchView switchContact;
    private SwitchView switchOpenInvite;
    private View progressBar;
    /**
     * Becomes true only after an add or delete result, so result 6 is not sent for the first load.
     */
    private boolean membersChanged;
    /**
     * Holds the state the user asked for until setSwitchOpenInvite reports whether the server
     * accepted it.
     */
    private boolean requestedInvite;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_group_info);
        setStatusBar(true);
        ((BaseHeaderBar) findViewById(R.id.baseHeaderBar)).setTitle(getString(R.string.secret_group_info_title));
        grvMembers = (GridView) findViewById(R.id.grv_members);
        txtMemberCount = (TextView) findViewById(R.id.txt_member_count);
        txtGroupName = (TextView) findViewById(R.id.txt_group_name);
        imgAvatar = (ImageView) findViewById(R.id.img_group_avatar);
        txtBulletin = (TextView) findViewById(R.id.txt_bulletin);
        txtQuit = (TextView) findViewById(R.id.txt_quit_group);
        progressBar = findViewById(R.id.progressbar);
        switchNoDisturb = switchView(R.id.switch_no_disturb);
        switchTop = switchView(R.id.switch_top);
        switchContact = switchView(R.id.switch_contact);
        switchOpenInvite = switchView(R.id.switch_open_invite);
        // Every listed row routes to the single onClick below, which tells them apart by view id.
        for (int id : new int[]{R.id.rl_all_members, R.id.rl_group_name, R.id.rl_group_avatar, R.id.txt_search_msg,
                R.id.txt_files, R.id.txt_imgs, R.id.txt_links, R.id.txt_transfer, R.id.txt_clear_history, R.id.txt_quit_group}) {
            findViewById(id).setOnClickListener(this);
        }
        adapter = new GroupInfoAdapter(this, cells);
        grvMembers.setAdapter(adapter);
        grvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMemberClick(cells.get(position));
            }
        });
        // GROUP_INFO is required; without it the next line throws.
        GroupInfo groupInfo = getIntent().getParcelableExtra("GROUP_INFO");
        txtGroupName.setText(groupInfo.getGroupName());
        // The presenter is created after all views are found, because its callbacks write to them.
        presenter = new GroupInfoPresenter(this, groupInfo);
        presenter.initData();
    }

    private SwitchView switchView(int id) {
        SwitchView view = (SwitchView) findViewById(id);
        view.setOnStateChangedListener(this);
        return view;
    }

    private String groupId() {
        return presenter.getGroupInfo().getGroupId();
    }

    private void onMemberClick(StaffInfo staff) {
        // The grid contains pseudo members whose user name is "delete" or "create"; they open the
        // removal and add screens instead of a profile.
        if ("delete".equals(staff.getUserName())) {
            Intent intent = new Intent(this, GroupMembersActivity.class);
            intent.putParcelableArrayListExtra("STAFF_INFO", presenter.getStaffInfos());
            intent.putExtra("TYPE", 1);
            intent.putExtra("INTENT_GROUP", new Group(groupId(), presenter.getGroupInfo().getGroupName(), null));
            // The removal screen gets the presenter's full member list and returns the removed
            // ones under RESULT_DELETED_STAFF.
            startActivityForResult(intent, REQUEST_DELETE);
        } else if ("create".equals(staff.getUserName())) {
            Intent intent = new Intent(this, ContactActivity.class);
            intent.putExtra("mode", ContactActivity.MODE_GROUP);
            intent.putExtra("groupInfo", presenter.getGroupInfo());
            intent.putParcelableArrayListExtra("baseStaffs", presenter.getStaffInfos());
            startActivityForResult(intent, REQUEST_ADD);
        } else {
            UserInfoActivity.startActivity(this, staff.getUserIdOrAccount());
        }
    }

    @Override
    public void onClick(View v) {
        // The message search, file, image and link screens are given this group id with the GROUP
        // type value.
        int type = Conversation.ConversationType.GROUP.getValue();
        int id = v.getId();
        if (id == R.id.rl_all_members) {
            GroupMembers2Activity.startActivity(this, groupId());
        } else if (id == R.id.rl_group_name) {
            rename();
        } else if (id == R.id.rl_group_avatar) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
        } else if (id == R.id.txt_search_msg) {
            MsgSearchActivity.startActivity(this, groupId(), type);
        } else if (id == R.id.txt_files) {
            MsgFileListActivity.startActivity(this, groupId(), type);
        } else if (id == R.id.txt_imgs) {
            MsgImgListActivity.startActivity(this, groupId(), type);
        } else if (id == R.id.txt_links) {
            MsgLinkListActivity.startActivity(this, groupId(), type);
        } else if (id == R.id.txt_transfer) {
            chooseNewMaster();
        } else if (id == R.id.txt_clear_history) {
            confirm(getString(R.string.secret_clear_confirm), new Runnable() {
                @Override
                public void run() {
                    presenter.clearChatHistory();
                }
            });
        } else if (id == R.id.txt_quit_group) {
            // Captured at click time, so the confirmation text and the action agree even if the
            // role changes while the dialog is open.
            final boolean creator = presenter.isGroupCreater();
            confirm(getString(creator ? R.string.secret_dismiss_confirm : R.string.secret_quit_confirm), new Runnable() {
                @Override
                public void run() {
                    // The progress bar stays up until onQuitGroupFinished hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    if (creator) {
                        presenter.dismissGroup();
                    } else {
                        presenter.quitGroup();
                    }
                }
            });
        }
    }

    /**
     * The action runs only on the positive button; cancel just closes the dialog.
     */
    private void confirm(String content, final Runnable action) {
        new TipDialog.Builder(this).setContent(content)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        action.run();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    private void chooseNewMaster() {
        // Members whose role equals the literal tested below are skipped; others and names are
        // filled together, so the popup's index "which" picks the matching member.
        final ArrayList<StaffInfo> others = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (StaffInfo staff : presenter.getStaffInfos()) {
            if (!"群主".equals(staff.getGroupRole())) {
                others.add(staff);
                names.add(staff.getUserName());
            }
        }
        OptionsPopupDialog.newInstance(this, names.toArray(new String[0])).setOptionsPopupDialogListener(
                new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(final int which) {
                        confirm(getString(R.string.secret_transfer_confirm, others.get(which).getUserName()), new Runnable() {
                            @Override
                            public void run() {
                                presenter.transferGroup(others.get(which).getUserIdOrAccount());
                            }
                        });
                    }
                }).show();
    }

    /**
     * The dialog starts with the current name; an empty or whitespace-only entry is ignored, so no
     * request is sent.
     */
    private void rename() {
        final EditText edtName = new EditText(this);
        edtName.setText(txtGroupName.getText());
        new AlertDialog.Builder(this).setTitle(R.string.secret_rename).setView(edtName)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = edtName.getText().toString().trim();
                        if (!StringUtils.isEmpty(name)) {
                            updateName(name);
                        }
                    }
                }).show();
    }

    private void updateName(final String name) {
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", groupId());
            body.put("groupName", name);
            // The current user is sent as the operator.
            body.put("operatorUserId", Utils.getUserId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.URL_POST_UPDATE_GROUP_NAME, "POST",
                SharedPreferenceUtils.getToken(), body.toString()), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                toast(getString(R.string.secret_operation_failed));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The server message is shown whether or not the rename succeeded.
                    toast(json.optString("message"));
                    // getBoolean throws if "success" is missing, which falls through to the
                    // generic failure toast.
                    if (json.getBoolean("success")) {
                        GroupInfo info = presenter.getGroupInfo();
                        info.setGroupName(name);
                        txtGroupName.setText(name);
                        // The IM group cache is refreshed with the new name and the existing
                        // portrait, so other screens show the change.
                        IM.refreshGroupInfoCache(info.getGroupId(), name, info.getGroupPortraitUri());
                        setResult(5, new Intent().putExtra("groupName", name));
                    }
                } catch (JSONException e) {
                    toast(getString(R.string.secret_operation_failed));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DELETE && resultCode == RESULT_OK && data != null) {
            ArrayList<StaffInfo> deleted = data.getParcelableArrayListExtra(GroupMembersActivity.RESULT_DELETED_STAFF);
            // A copy is made so the presenter's own list is not altered before adjustData;
            // removeAll matches by StaffInfo.equals.
            ArrayList<StaffInfo> rest = new ArrayList<>(presenter.getStaffInfos());
            rest.removeAll(deleted);
            membersChanged = true;
            presenter.adjustData(rest);
        } else if (requestCode == REQUEST_ADD && resultCode == RESULT_OK && data != null) {
            String newGroupId = data.getStringExtra("groupId");
            // If the add screen returns a different group id, adding people produced another
            // group; that conversation is opened and this screen stays as it is.
            if (newGroupId != null && !newGroupId.equals(groupId())) {
                RongIM.getInstance().startConversation(this, Conversation.ConversationType.GROUP, newGroupId,
                        data.getStringExtra("groupTitle"));
            } else {
                membersChanged = true;
                presenter.initGroupMembers();
            }
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // A stream that does not decode to an image yields null and is silently ignored;
                // any exception, including a failed open, shows the avatar failure toast.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    presenter.uploadImage(bitmap);
                }
            } catch (Exception e) {
                toast(getString(R.string.secret_avatar_failed));
            }
        }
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
     * The else branch covers any switch that is not one of the first three, which here is the
     * open-invite switch.
     */
    private void onSwitch(SwitchView view, boolean on) {
        if (view == switchNoDisturb) {
            presenter.switchNoDisturb(on);
        } else if (view == switchTop) {
            presenter.switchTop(on);
            // Only the top switch is set at once; contact and invite are set from presenter
            // callbacks after the server replies.
            switchTop.toggleSwitch(on);
        } else if (view == switchContact) {
            presenter.switchAddToContact(on);
        } else {
            requestedInvite = on;
            // The server expects "Y" or "N" rather than a boolean.
            presenter.switchOpenInvite(on ? "Y" : "N");
        }
    }

    @Override
    public void setErrorType(NetErrorType type) {
        progressBar.setVisibility(View.GONE);
        toast(getString(R.string.secret_load_failed));
    }

    @Override
    public void setProgress(boolean loaded) {
        // Every callback that ends a load hides the same bar; the flag is not read.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void finishBasicData(GroupInfo groupInfo) {
        txtGroupName.setText(groupInfo.getGroupName());
        ImageLoadUtils.loadImage(groupInfo.getGroupPortraitUri(), imgAvatar, R.drawable.rc_default_group_portrait);
        switchContact.toggleSwitch(groupInfo.isBinding());
        switchOpenInvite.toggleSwitch("Y".equals(groupInfo.getOpenInvite()));
    }

    @Override
    public void updateGroupMembers(ArrayList<StaffInfo> staffInfos, boolean all) {
        cells.clear();
        cells.addAll(staffInfos);
        adapter.notifyDataSetChanged();
        // The number of rows is rounded up: 7 cells give (7 + 4) / 5 = 2 rows, so the grid is 2 *
        // 76 dp tall.
        int rows = (cells.size() + COLUMNS - 1) / COLUMNS;
        grvMembers.getLayoutParams().height = rows * Utils.dp2px(76);
        grvMembers.requestLayout();
        // The count comes from the presenter's staff list, not from cells, which may include the
        // "create" and "delete" pseudo cells.
        int count = presenter.getStaffInfos().size();
        txtMemberCount.setText(getString(R.string.secret_member_count, count));
        if (membersChanged) {
            setResult(6, new Intent().putExtra("count", count));
        }
    }

    @Override
    public void setView() {
        // Only the creator sees transfer and open-invite, and their quit row reads as dismiss.
        boolean creator = presenter.isGroupCreater();
        txtQuit.setText(creator ? R.string.secret_dismiss_group : R.string.secret_quit_group);
        findViewById(R.id.txt_transfer).setVisibility(creator ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_open_invite).setVisibility(creator ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onQuitGroupFinished(boolean isDismiss, boolean success) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            // Result 101 tells the caller the group is gone for this user, whether it was quit or
            // dismissed.
            setResult(101);
            finish();
        } else {
            toast(getString(R.string.secret_operation_failed));
        }
    }

    @Override
    public void setNotificationSwitch(boolean notification) {
        switchNoDisturb.toggleSwitch(notification);
    }

    @Override
    public void setBulletShortContent(String content) {
        txtBulletin.setText(getString(R.string.secret_bulletin,
                StringUtils.isEmpty(content) ? getString(R.string.secret_bulletin_none) : content));
    }

    @Override
    public void onClearMessageHistory(boolean success) {
        toast(getString(success ? R.string.chat_cleared : R.string.secret_operation_failed));
    }

    @Override
    public void toast(String msg) {
        if (!StringUtils.isEmpty(msg)) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setSwitchToContact(boolean success, String msg) {
        toast(msg);
        // The switch is reset from the group info after each reply, so on failure it returns to
        // the stored binding state.
        switchContact.toggleSwitch(presenter.getGroupInfo().isBinding());
    }

    @Override
    public void setSwitchOpenInvite(boolean success, String msg) {
        toast(msg);
        // On failure the stored value and this switch are left as they were.
        if (success) {
            presenter.getGroupInfo().setOpenInvite(requestedInvite ? "Y" : "N");
            switchOpenInvite.toggleSwitch(requestedInvite);
        }
    }

    @Override
    public void onUploadAvatarFinished(String url, boolean success) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            // The new URL is stored in the presenter's group info so later rename cache refreshes
            // carry it.
            presenter.getGroupInfo().setGroupPortraitUri(url);
            ImageLoadUtils.loadImage(url, imgAvatar, R.drawable.rc_default_group_portrait);
        } else {
            toast(getString(R.string.secret_avatar_failed));
        }
    }

    @Override
    public void onGroupTransferFinished(boolean success) {
        toast(getString(success ? R.string.secret_transfer_done : R.string.secret_operation_failed));
        if (success) {
            // The member list is reloaded so the roles and the owner-only controls reflect the new
            // owner.
            presenter.initGroupMembers();
        }
    }

    @Override
    public void getTopStatus(boolean top, String msg) {
        switchTop.toggleSwitch(top);
    }

    @Override
    protected void onDestroy() {
        // The presenter is flagged before the activity is torn down.
        presenter.setDestory(true);
        super.onDestroy();
    }
}
