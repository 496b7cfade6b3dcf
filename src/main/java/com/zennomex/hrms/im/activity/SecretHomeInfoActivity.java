/*
 * Shows the settings of one secret group room and lets the user act on it. onCreate binds the
 * views, reads the group and password from the launching intent and attaches the member grid
 * adapter. It then asks SecretHomeInfoPresenter for the members, group info, do-not-disturb status
 * and top status. The presenter answers through the ISecretHomeInfoActivity callbacks, which fill
 * the shared member list, the switches and the expire time, and record whether the user created
 * the group. Clicks go back to the presenter or open other screens, whose results arrive in
 * onActivityResult and reach the caller as result codes 1, 5 or 6.
 */
package com.zennomex.hrms.im.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.gyf.barlibrary.ImmersionBar;
import com.zennomex.hrms.BuildConfig;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.UserInfoActivity;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.im.adapter.GroupInfoAdapter;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.presenter.SecretHomeInfoPresenter;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.SwitchView;
import com.zennomex.hrms.view.TipDialog;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.Group;

import java.util.ArrayList;

public class SecretHomeInfoActivity extends BaseSwipeActivity implements
        ISecretHomeInfoActivity, SwitchView.OnStateChangedListener {

    @BindView(R.id.rl_group_no_join)
    RelativeLayout rltGroupNoJoin;

    @BindView(R.id.grv_group_members)
    GridView grvGroupMembers;

    @BindView(R.id.txt_no_join_tip)
    TextView txtNoJoinTip;

    @BindView(R.id.txt_quit_group)
    TextView txtQuitGroup;

    @BindView(R.id.tv_name)
    TextView tvGroupName;

    @BindView(R.id.switch_no_disturb)
    SwitchView switchNoDisturb;

    @BindView(R.id.switch_top)
    SwitchView switchTop;

    @BindView(R.id.txt_expire_time)
    TextView txtExpireTime;

    @BindView(R.id.rl_expire_time)
    RelativeLayout rlExpireTime;

    @BindView(R.id.lyt_quit_group)
    LinearLayout lytQuitGroup;

    @BindView(R.id.img_right2)
    ImageView imgRight2;

    /**
     * This is the same list instance handed to the adapter. It is refilled in place rather than
     * replaced so the grid keeps showing it.
     */
    private ArrayList<StaffInfo> staffInfos = new ArrayList<>();

    private GroupInfoAdapter adapter;

    private GroupInfo groupInfo;

    private SecretHomeInfoPresenter secretHomeInfoPresenter;

    /**
     * Taken from the launching intent and forwarded unchanged to the contact picker and the
     * not-joined screen.
     */
    private String password;

    private ImmersionBar immersionBar;

    /**
     * Stays false until the first updateMemberList call. Before members load, the quit dialog
     * therefore offers quitting and the expire-time row does nothing.
     */
    private boolean isCreator = false;

    /**
     * Parallel to times: the option shown at index i sends timeTags[i]. For example, index 2 shows
     * 当天有效 and sends "24H".
     */
    private String[] timeTags = new String[]{"1H", "3H", "24H", "1M", "L"};
    private String[] times = new String[]{"一小时", "三小时", "当天有效", "本月有效", "永久有效"};

    private ProgressDialog dialog;

    /**
     * Launches with request code 6. The caller gets result 1 after a quit or dismiss, 5 with
     * "groupName" after a rename, or 6 with "count" after members are removed.
     */
    public static void startActivity(Activity activity, GroupInfo groupInfo, String password) {
        Intent intent = new Intent(activity, SecretHomeInfoActivity.class);
        intent.putExtra("GROUP_INFO", groupInfo);
        intent.putExtra("PASSWORD", password);
        activity.startActivityForResult(intent, 6);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this build flag is set, FLAG_SECURE keeps the window out of screenshots and off
        // non-secure displays.
        if (BuildConfig.ENVIRONMENT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_im_secret_home_info);
        ButterKnife.bind(this);
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(R.id.id_statusbar_view);
        immersionBar.init();
        // Order matters here. The adapter must exist before initData, because presenter callbacks
        // call adapter.notifyDataSetChanged. readIntent must also run before initData, which reads
        // groupInfo; a missing GROUP_INFO extra makes getGroupName throw.
        initView();
        readIntent(getIntent());
        setAdapter();
        initData();
    }

    private void initView() {
        switchNoDisturb.setOnStateChangedListener(this);
        switchTop.setOnStateChangedListener(this);
    }

    private void readIntent(Intent intent) {
        groupInfo = intent.getParcelableExtra("GROUP_INFO");
        password = intent.getStringExtra("PASSWORD");
    }

    private void setAdapter() {
        adapter = new GroupInfoAdapter(this, staffInfos);
        grvGroupMembers.setAdapter(adapter);
    }

    private void initData() {
        secretHomeInfoPresenter = new SecretHomeInfoPresenter(this, groupInfo);
        secretHomeInfoPresenter.getGroupMembers();
        secretHomeInfoPresenter.getGroupInfo();
        secretHomeInfoPresenter.getDisturbStatus();
        secretHomeInfoPresenter.getTopStatus();
        tvGroupName.setText(groupInfo.getGroupName());
    }

    @Override
    public void updateMemberList(ArrayList<StaffInfo> staffInfos, int unJoinNumber, boolean isGroupCreater) {
        this.staffInfos.clear();
        this.staffInfos.addAll(staffInfos);
        adapter.notifyDataSetChanged();
        // For example, an unJoinNumber of 3 shows "3人待加入" and reveals the pending-members row; 0
        // or less hides it.
        if (unJoinNumber > 0) {
            txtNoJoinTip.setText(unJoinNumber + "人待加入");
            rltGroupNoJoin.setVisibility(View.VISIBLE);
        } else {
            rltGroupNoJoin.setVisibility(View.GONE);
        }
        lytQuitGroup.setVisibility(View.VISIBLE);
        // The creator gets the extra right icon and the dismiss label, others get the quit label.
        // isCreator is then updated, and the quit dialog and expire picker depend on it.
        if (isGroupCreater) {
            imgRight2.setVisibility(View.VISIBLE);
            txtQuitGroup.setText("解散密码房");
        } else {
            imgRight2.setVisibility(View.GONE);
            txtQuitGroup.setText("退出密码房");
        }
        isCreator = isGroupCreater;
    }

    @Override
    public void setNotificationSwitch(boolean notification) {
        switchNoDisturb.toggleSwitch(notification);
    }

    @Override
    public void setTopSwitch(boolean top) {
        switchTop.toggleSwitch(top);
    }

    @OnItemClick(R.id.grv_group_members)
    public void onGroupItemClick(int position) {
        // The member list can hold placeholder entries with user names "delete" and "create" that
        // act as action tiles. position indexes the same list the grid adapter displays.
        String userName = staffInfos.get(position).getUserName();
        if ("delete".equals(userName)) {
            // Opens the member list with TYPE 1 and request code 3; removed members come back in
            // RESULT_DELETED_STAFF.
            Intent intent = new Intent(this, GroupMembersActivity.class);
            intent.putParcelableArrayListExtra("STAFF_INFO", secretHomeInfoPresenter.getStaffInfos());
            intent.putExtra("TYPE", 1);
            Group group = new Group(groupInfo.getGroupId(), groupInfo.getGroupName(), null);
            intent.putExtra("INTENT_GROUP", group);
            startActivityForResult(intent, 3);
        } else if ("create".equals(userName)) {
            // Opens the contact picker in secret-room mode with request code 4. It passes the
            // current members, the expire type that Utils.getExpireType derives from the label in
            // txtExpireTime, and the room password.
            Intent intent = new Intent(this, ContactActivity.class);
            intent.putExtra("mode", ContactActivity.MODE_SECRET_HOME);
            intent.putExtra("groupInfo", groupInfo);
            intent.putParcelableArrayListExtra("baseStaffs", secretHomeInfoPresenter.getStaffInfos());
            intent.putExtra("time", Utils.getExpireType(txtExpireTime.getText().toString()));
            intent.putExtra("password", password);
            startActivityForResult(intent, 4);
        } else {
            UserInfoActivity.startActivity(this, staffInfos.get(position).getUserIdOrAccount());
        }
    }

    @OnClick(R.id.txt_quit_group)
    public void onQuitGroupClick() {
        // Both the dialog wording and the action taken on "是" follow isCreator as it stands when
        // the button is tapped.
        new TipDialog.Builder(this)
                .setContent(isCreator ? "是否确定解散群？" : "是否确定退出群？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This progress dialog is closed by onQuitFinish or onDismissFinish once
                        // the presenter reports back.
                        showProgressDialog(true, "处理中，请稍后");
                        dialog.dismiss();
                        if (isCreator) {
                            secretHomeInfoPresenter.dismissGroup();
                        } else {
                            secretHomeInfoPresenter.quitGroup();
                        }
                    }
                })
                .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onQuitFinish(boolean success) {
        // On success both finish callbacks set result 1 and close the screen; a refusal keeps it.
        // Only the quit path also removes the stored secret-group entry.
        showProgressDialog(false, "");
        if (!success) {
            return;
        }
        SharedPreferenceUtils.removeSecretGroup(groupInfo.getGroupId());
        setResult(1);
        finish();
    }

    @Override
    public void onDismissFinish(boolean success) {
        showProgressDialog(false, "");
        if (!success) {
            return;
        }
        setResult(1);
        finish();
    }

    @Override
    public void setExpireTime(String expireTime) {
        txtExpireTime.setText(expireTime);
    }

    @OnClick(R.id.img_back)
    public void onBackClick() {
        // Uses the default back handling, so the activity closes with whatever result was set
        // before, if any.
        super.onBackPressed();
    }

    @OnClick(R.id.rl_expire_time)
    public void onExpireTimeClick() {
        // Non-creators get no picker, so tapping the row does nothing for them.
        if (isCreator) {
            OptionsPopupDialog.newInstance(this, times).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                @Override
                public void onOptionsItemClicked(int index) {
                    // The chosen index picks the tag from the parallel array; the expire-time
                    // label is not changed in this method.
                    secretHomeInfoPresenter.setExpireTime(timeTags[index]);
                }
            }).show();
        }
    }

    @OnClick(R.id.rl_modify_name)
    public void onModifyName() {
    }

    @OnClick(R.id.rl_group_no_join)
    public void onGroupJoinClick() {
        // Hands the presenter's not-yet-activated staff, the password and the creator flag to the
        // not-joined screen.
        SecretNoJoinActivity.startActivity(this, groupInfo, secretHomeInfoPresenter.getUnActivatedStaffInfos(),
                password, isCreator);
    }

    @Override
    public void toggleToOn(SwitchView view) {
        // Only the two switch ids are handled, so any other SwitchView reporting here is ignored.
        switch (view.getId()) {
            case R.id.switch_no_disturb:
                secretHomeInfoPresenter.setDisturbStatus(true);
                break;
            case R.id.switch_top:
                secretHomeInfoPresenter.setTopStatus(true);
                // For the top switch the view is also set to on here; the do-not-disturb switch is
                // not touched.
                switchTop.toggleSwitch(true);
                break;
        }
    }

    @Override
    public void toggleToOff(SwitchView view) {
        switch (view.getId()) {
            case R.id.switch_no_disturb:
                secretHomeInfoPresenter.setDisturbStatus(false);
                break;
            case R.id.switch_top:
                secretHomeInfoPresenter.setTopStatus(false);
                switchTop.toggleSwitch(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 with OK: a returned name updates the title and groupInfo and is reported to
        // the caller as result 5 with the name.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("RESULT_GROUP_NAME")) {
                String name = data.getStringExtra("RESULT_GROUP_NAME");
                tvGroupName.setText(name);
                groupInfo.setGroupName(name);
                Intent intent = new Intent();
                intent.putExtra("groupName", name);
                // Only the last setResult call counts, so a later quit or member removal replaces
                // this result.
                setResult(5, intent);
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // New invitees join the pending members.
            secretHomeInfoPresenter.getGroupMembers();
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra(GroupMembersActivity.RESULT_DELETED_STAFF)) {
                ArrayList<StaffInfo> deletedStaff = data.getParcelableArrayListExtra(GroupMembersActivity.RESULT_DELETED_STAFF);
                // An absent or empty list changes nothing and sets no result.
                if (deletedStaff != null && deletedStaff.size() > 0) {
                    ArrayList<StaffInfo> staffInfo = secretHomeInfoPresenter.getStaffInfos();
                    // removeAll matches entries by StaffInfo.equals and edits the presenter's
                    // list, not the adapter's. The presenter is told to update before the adapter
                    // is notified.
                    staffInfo.removeAll(deletedStaff);
                    secretHomeInfoPresenter.updateGroupMemberInfo();
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    // count is the presenter's activated-member number after the removal, returned
                    // to the caller with result 6.
                    intent.putExtra("count", secretHomeInfoPresenter.getActivateNum());
                    setResult(6, intent);
                }
            }
        }
    }

    public void showProgressDialog(boolean show, String msg) {
        // Showing assigns a new dialog to the field. Hiding cancels it only while it is still
        // showing and then clears the reference, so hiding twice does nothing.
        if (show) {
            dialog = ProgressDialog.show(this, "", msg);
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // immersionBar is assigned in onCreate; the null check covers a destroy that happens
        // before that assignment.
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }
}
