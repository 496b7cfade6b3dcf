/*
 * Runs the per-account settings screen, with switches for pattern lock and fingerprint lock, a
 * shortcut to the app's system settings for push notifications, phone rebinding and logout.
 * onCreate sizes the status bar strip, binds the views, then reads each lock's saved state for the
 * logged-in account from SharedPreferenceUtils to set the switches. Turning a lock on starts
 * PatternLockActivity or FingerprintActivity for a result. onActivityResult then maps the returned
 * code onto the switch, the stored lock state and a toast. The fields hasPattern and updateSwitch
 * are shared by the pattern switch listener and setChecked, so switch changes made in code do not
 * start the flow again.
 */
package com.zennomex.hrms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.utils.DeviceUtil;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StatusBarUtil;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.SwitchView;
import com.zennomex.hrms.view.TipDialog;

public class SetingActivity extends BaseSwipeActivity {
    private static final String TAG = SetingActivity.class.getName();

    /**
     * Passed to startActivityForResult; onActivityResult uses it to tell pattern results from
     * fingerprint results.
     */
    public static final int REQUEST_CODE_NEW_PATTERN = 100;
    public static final int REQUEST_CODE_FINGERPRINT = 101;

    @BindView(R.id.sw_pattern_lock)
    SwitchView swPattern;

    @BindView(R.id.rl_pattern_lock_modify)
    RelativeLayout rlPatternLockModify;

    @BindView(R.id.rl_fingerprint_lock_toggle)
    RelativeLayout rlFingerprintLock;

    @BindView(R.id.rlt_setting_push)
    RelativeLayout rlPush;

    @BindView(R.id.sw_fingerprint_lock)
    SwitchView swFingerPrint;

    @BindView(R.id.tv_phone)
    TextView tvPhone;

    @BindView(R.id.rlt_rebind_phone)
    RelativeLayout rltRebindPhone;

    @BindView(R.id.rlt_logout)
    RelativeLayout rltLogout;

    /**
     * Whether the logged-in account has a stored pattern; it picks the ACTIVE_MODE sent to
     * PatternLockActivity and is rewritten by setChecked and toggleToOff.
     */
    private boolean hasPattern = false;
    /**
     * Set to false only while setChecked flips the pattern switch, so the listener ignores
     * callbacks caused by that flip.
     */
    private boolean updateSwitch = true;

    private View mStatusBarView;
    private LinearLayout.LayoutParams mStatusBarViewLp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
        setContentView(R.layout.layout_aty_seting);
        setStatusBar(true);

        mStatusBarView = findViewById(R.id.id_statusbar_view);
        // Below Android M, and on devices that are neither MIUI nor Flyme, the strip gets the
        // drawable background; all other devices get plain white.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !DeviceUtil.isMiui() && !DeviceUtil.isFlyme()) {
            mStatusBarView.setBackground(Utils.getDrawable(R.drawable.information_statusbar_bg));
        } else {
            mStatusBarView.setBackgroundColor(Utils.getColor(R.color.white));
        }
        // Gives the strip the real status bar height so the content below starts under it.
        mStatusBarViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.getStatusBarHeight(Utils.getContext()));
        mStatusBarView.setLayoutParams(mStatusBarViewLp);

        // Must run after setContentView and before the init methods, which use swPattern,
        // rlPatternLockModify and the other bound fields.
        ButterKnife.bind(this);

        initPatternSetting();
        initFingerprintSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a number changed in the rebind flow shows when the user
        // comes back.
        tvPhone.setText(SharedPreferenceUtils.getSavedLoginUserAcount());
    }

    /**
     * 初始化手势解锁相关的设置
     */
    private void initPatternSetting() {

        // Pattern state is stored per account, keyed by the saved login account.
        hasPattern = SharedPreferenceUtils.hasPatternByUser(SharedPreferenceUtils.getSavedLoginUserAcount());

        if (hasPattern) {
            // Only switched on here; when there is no pattern the switch keeps its initial state.
            swPattern.toggleSwitch(true);
        }
        // The modify row is offered only while a pattern exists.
        rlPatternLockModify.setVisibility(hasPattern ? View.VISIBLE : View.GONE);

        swPattern.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {

                // 为防止两次回调
                if (updateSwitch) {
                    Intent intent = new Intent(SetingActivity.this, PatternLockActivity.class);
                    // Example: with a stored pattern the mode is 201, and without one it is 0.
                    intent.putExtra("ACTIVE_MODE", hasPattern ? 201 : 0);
                    startActivityForResult(intent, REQUEST_CODE_NEW_PATTERN);
                }
            }

            @Override
            public void toggleToOff(SwitchView view) {

                // 为防止两次回调
                if (updateSwitch) {
                    // Turning the switch off deletes the stored pattern at once, with no other
                    // activity, and hides the modify row.
                    SharedPreferenceUtils.removePatternPassword(SharedPreferenceUtils.getSavedLoginUserAcount());
                    rlPatternLockModify.setVisibility(View.GONE);
                    hasPattern = false;
                    swPattern.toggleSwitch(false);
                }
            }
        });
    }

    /**
     * 初始化指纹设置
     */
    private void initFingerprintSetting() {

        // 显示指纹解锁开关按钮
        if (Utils.isFingerprintEnable(this)) {
            rlFingerprintLock.setVisibility(View.VISIBLE);
        } else {
            rlFingerprintLock.setVisibility(View.GONE);
        }

        // Stored fingerprint state for this account; the switch mirrors it at start-up.
        boolean lockStatus = SharedPreferenceUtils.getFingerprintLockStatus(SharedPreferenceUtils.getSavedLoginUserAcount());

        swFingerPrint.toggleSwitch(lockStatus);
        swFingerPrint.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Reads the stored state again instead of trusting the switch, so a switch that is
                // on while the lock is already stored does not start FingerprintActivity.
                boolean lockStatus = SharedPreferenceUtils.getFingerprintLockStatus(SharedPreferenceUtils.getSavedLoginUserAcount());
                if (!lockStatus) {
                    Intent intent = new Intent(SetingActivity.this, FingerprintActivity.class);
                    intent.putExtra("action", 0);
                    startActivityForResult(intent, REQUEST_CODE_FINGERPRINT);
                }
            }

            @Override
            public void toggleToOff(SwitchView view) {
                // Only clears the stored flag if it is currently set, so repeated off callbacks
                // write nothing.
                boolean lockStatus = SharedPreferenceUtils.getFingerprintLockStatus(SharedPreferenceUtils.getSavedLoginUserAcount());
                if (lockStatus) {
                    SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), false);
                    swFingerPrint.toggleSwitch(false);
                }
            }
        });


    }

    @OnClick(R.id.id_setting_iv_back)
    public void back() {
        onBackPressed();
    }

    @OnClick(R.id.rlt_setting_push)
    public void goNotificationSetting() {

        Intent intent = new Intent();
            // Opens the system's details page for this app, found by package name.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));

            // resolveActivity returns null when no activity can handle the intent, so
            // startActivity is skipped rather than failing, and only a hint toast is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                //  启动应用详情设置页
                Toast.makeText(this, "请进入\"通知\"设置中，进行设置推送通知", Toast.LENGTH_LONG).show();
                startActivity(intent);
            } else {
                Toast.makeText(this, "请到通知栏设置中，进行处理", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * 回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pattern results: 101 and 202 mark the lock on; 102, 103 and 203 mark it off; 104 also
        // deletes the stored pattern. 105 and 106 only show a toast. Any other code changes
        // nothing.
        if (requestCode == REQUEST_CODE_NEW_PATTERN) {
            /*  --------------------------------手势密码开锁回调----------------------------------*/
            if (resultCode == 101) {
                setChecked(true);
                Toast.makeText(this, "手势解锁已开启", Toast.LENGTH_SHORT).show();
                rlPatternLockModify.setVisibility(View.VISIBLE);
            } else if (resultCode == 102) {
                setChecked(false);
                Toast.makeText(this, "手势解锁未开启", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 103) {
                setChecked(false);
                Toast.makeText(this, "手势解锁未关闭", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 104) {
                // Unlike 102 and 103, this branch also deletes the stored pattern and hides the
                // modify row.
                Toast.makeText(this, "手势解锁已关闭", Toast.LENGTH_SHORT).show();
                rlPatternLockModify.setVisibility(View.GONE);
                SharedPreferenceUtils.removePatternPassword(SharedPreferenceUtils.getSavedLoginUserAcount());
                setChecked(false);
            } else if (resultCode == 106) {
                Toast.makeText(this, "手势密码已修改", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 105) {
                Toast.makeText(this, "手势密码未修改", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 202) {
                Toast.makeText(this, "手势解锁已开启", Toast.LENGTH_SHORT).show();
                setChecked(true);
            } else if (resultCode == 203) {
                Toast.makeText(this, "手势解锁未开启", Toast.LENGTH_SHORT).show();
                setChecked(false);
            }
        } else if (requestCode == REQUEST_CODE_FINGERPRINT) {
            // Fingerprint results: 5 and 8 store the lock as on, and 6 and 7 store it as off,
            // updating the switch to match. Any other code leaves the stored state and the switch
            // as they were.
            if (resultCode == 5) {
                Toast.makeText(this, "指纹解锁已开启", Toast.LENGTH_SHORT).show();
                SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), true);
                swFingerPrint.toggleSwitch(true);
            } else if (resultCode == 6) {
                Toast.makeText(this, "指纹解锁未开启", Toast.LENGTH_SHORT).show();
                SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), false);
                swFingerPrint.toggleSwitch(false);
            } else if (resultCode == 8) {
                Toast.makeText(this, "指纹解锁未关闭", Toast.LENGTH_SHORT).show();
                SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), true);
                swFingerPrint.toggleSwitch(true);
            } else if (resultCode == 7) {
                Toast.makeText(this, "指纹解锁已关闭", Toast.LENGTH_SHORT).show();
                SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), false);
                swFingerPrint.toggleSwitch(false);
            }
        }
    }

    /**
     * Keeps hasPattern in step with the switch. It clears updateSwitch around toggleSwitch, so if
     * the switch reports back through its listener, the listener neither restarts
     * PatternLockActivity nor deletes the pattern.
     */
    private void setChecked(boolean checked) {
        hasPattern = checked;
        updateSwitch = false;
        swPattern.toggleSwitch(checked);
        updateSwitch = true;
    }

    @OnClick(R.id.rl_pattern_lock_modify)
    public void onModifyPattern() {
        // 弹出修改手势的界面
        Intent intent = new Intent(SetingActivity.this, PatternLockActivity.class);
        // Mode 2 asks for a pattern change. It reuses REQUEST_CODE_NEW_PATTERN, so its results
        // (105 and 106) go through the pattern branch of onActivityResult.
        intent.putExtra("ACTIVE_MODE", 2);
        startActivityForResult(intent, REQUEST_CODE_NEW_PATTERN);
    }

    //    ----------------------------登出同步需要进入登录界面------------------------------------
    private void showDialogCloseLock(String type, final int method) {
        String content = String.format("您将关闭%s,并退出登录", type);
        TipDialog.Builder builder = new TipDialog.Builder(this);
        TipDialog tipDialog = builder.setContent(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout(method);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (method == LOGOUT_FINGERPRINT) {
                            swFingerPrint.toggleSwitch(true);
                        } else if (method == LOGOUT_PATTERN) {
                            setChecked(true);
                        }
                    }
                })
                .create();
        tipDialog.show();
    }

    @OnClick(R.id.rlt_rebind_phone)
    public void onRebindPhone() {
        // LoginVerifyActivity runs the rebind flow; onResume shows the new number afterwards.
        LoginVerifyActivity.startActivityForReBindPhone(this);
    }

    @OnClick(R.id.rlt_logout)
    public void onLogout() {
        // Plain logout, with no lock state cleared first.
        logout(LOGOUT_NORMAL);
    }

    /**
     * Values for logout's method argument; LOGOUT_NORMAL matches no case in its switch.
     */
    private static final int LOGOUT_PATTERN = 0;
    private static final int LOGOUT_FINGERPRINT = 1;
    private static final int LOGOUT_NORMAL = -1;

    /**
     * Clears the chosen lock's stored state for the current account before LoginActivity.logout.
     * For LOGOUT_NORMAL no case matches, so both locks keep their stored state.
     */
    private void logout(int method) {
        switch (method) {
            case LOGOUT_PATTERN:
                LogUtils.e(TAG, "关闭");
                SharedPreferenceUtils.removePatternPassword(SharedPreferenceUtils.getSavedLoginUserAcount());
                break;
            case LOGOUT_FINGERPRINT:
                SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), false);
                break;
        }

        LoginActivity.logout(this);
    }
}
