/*
 * Robolectric tests of the account flows: registration, password reset, tourist mode, new-device
 * and double-check SMS checks, phone binding, and the settings screen with pattern and fingerprint
 * locks. Each test starts a fresh server. Screen helpers come statically from LoginActivityTest. A
 * flow moves by taking the next started intent, opening that activity with it, and feeding its
 * result back to the caller with returnResult. SMS codes are read from the server with
 * lastSmsCode, so a send must come before the code is typed.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zennomex.hrms.Backend;
import com.zennomex.hrms.R;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.zennomex.hrms.activity.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register, forgot password, bind phone, double check, tourist; settings and the pattern lock. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Used both to log in and as the key for per-user preferences such as pattern and fingerprint
     * state.
     */
    private static final String ME = "13800000001";
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Send first: lastSmsCode can only return a code after the server has issued one for that
     * phone. The final toast tells which flow succeeded.
     */
    private void smsAndSubmit(Activity screen, String phone, String toast) throws Exception {
        screen.findViewById(R.id.btn_send).performClick();
        toastIs("发送成功");
        type(screen, R.id.et_code, server.lastSmsCode(phone));
        screen.findViewById(R.id.txt_submit).performClick();
        toastIs(toast);
    }

    /**
     * Uses the same password the tests log in with, so the verification passes.
     */
    private void verifyPassword(Activity screen) {
        type(screen, R.id.et_pwd, "123456");
        screen.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void registerForgetPasswordAndTourist() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        BindPhoneActivity register = open(BindPhoneActivity.class, next(BindPhoneActivity.class));
        type(register, R.id.et_phone, "13800000004");
        type(register, R.id.et_pwd, "abc123");
        smsAndSubmit(register, "13800000004", "注册成功，请登录");
        assertTrue(register.isFinishing());

        // The phone is typed on the login screen first, because the forgot screen is expected to
        // prefill it, as the next assert checks.
        type(login, R.id.id_login_edit_name, "13800000004");
        login.findViewById(R.id.tv_forgot).performClick();
        Intent toForgot = next(BindPhoneActivity.class);
        assertEquals("ACTION_FORGOT", toForgot.getStringExtra("EXTRA_ACTION"));
        BindPhoneActivity forgot = open(BindPhoneActivity.class, toForgot);
        assertEquals("13800000004", text(forgot, R.id.et_phone));
        type(forgot, R.id.et_pwd, "xyz789");
        smsAndSubmit(forgot, "13800000004", "密码已重置，请登录");
        // After the reset the old password must fail and the new one must reach the pattern lock
        // screen.
        logIn("13800000004", "abc123");
        toastIs("用户名或密码错误");
        logIn("13800000004", "xyz789");
        next(PatternLockActivity.class);

        // Tourist mode is switched on from the tourist screen and must be cleared again once the
        // login screen opens.
        login.findViewById(R.id.txt_tourist).performClick();
        open(TouristActivity.class, next(TouristActivity.class)).findViewById(R.id.txt_action).performClick();
        assertTrue(SharedPreferenceUtils.getIsTouristMode());
        open(LoginActivity.class, next(LoginActivity.class));
        assertFalse(SharedPreferenceUtils.getIsTouristMode());
    }

    @Test
    public void newDeviceIsCheckedBySmsThenLoggedIn() throws Exception {
        // Logging in once as device "phone-a" and then from "phone-b" makes the second login a
        // new-device login, which brings up the tip dialog.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-a");
        Backend.login("13800000002", "123456");
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-b");
        LoginActivity login = logIn("13800000002", "123456");
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_positive).performClick();
        Intent toCheck = next(DoubleCheckActivity.class);
        // type is 1 for the new-device check, against 0 for the double-check setting in the test
        // below.
        assertEquals(1, toCheck.getIntExtra("type", 0));
        DoubleCheckActivity check = open(DoubleCheckActivity.class, toCheck);
        // A wrong code is tried first, so one failure is seen before the real check passes.
        type(check, R.id.et_code, "000000");
        check.findViewById(R.id.txt_submit).performClick();
        toastIs("验证码错误或已过期");
        smsAndSubmit(check, "13800000002", "验证成功");
        Backend.waitFor(check::isFinishing);
        // The token comes back in the result intent, and the login screen must store it before
        // going on to the pattern lock.
        returnResult(login, toCheck, check);
        next(PatternLockActivity.class);
        assertEquals(toCheck.getStringExtra("token"), SharedPreferenceUtils.getToken());
        assertTrue(SharedPreferenceUtils.getRongYunToken().startsWith("13800000002:"));
    }

    @Test
    public void accountWithoutPhoneBindsOneThenLogsIn() throws Exception {
        // An empty mobile field on the account sends login to the bind-phone screen.
        server.setUserField("10002", "mobile", "");
        LoginActivity login = logIn("13800000002", "123456");
        Intent toBind = next(BindPhoneActivity.class);
        BindPhoneActivity bind = open(BindPhoneActivity.class, toBind);
        // The calling activity is set so the bind screen's result can be returned to login.
        shadowOf(bind).setCallingActivity(login.getComponentName());
        type(bind, R.id.et_phone, "13800000012");
        smsAndSubmit(bind, "13800000012", "手机号已绑定");
        Backend.waitFor(bind::isFinishing);
        returnResult(login, toBind, bind);
        next(PatternLockActivity.class);
        assertEquals("13800000012", SharedPreferenceUtils.getLastMobile());
        assertEquals(toBind.getStringExtra("token"), SharedPreferenceUtils.getToken());
    }

    @Test
    public void doubleCheckSettingAndAFailedCheck() throws Exception {
        // With double-check on and the device flagged "N", login asks for SMS and must not store a
        // token yet.
        server.setUserSetting("10002", "doubleCheck", "Y");
        server.setUserField("10002", "deviceFlag", "N");
        LoginActivity login = logIn("13800000002", "123456");
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("为保障您的账户安全，我们将通过短信验证您的身份", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_positive).performClick();
        Intent toCheck = next(DoubleCheckActivity.class);
        assertEquals(0, toCheck.getIntExtra("type", 1));
        assertEquals("", SharedPreferenceUtils.getToken());
        DoubleCheckActivity check = open(DoubleCheckActivity.class, toCheck);
        smsAndSubmit(check, "13800000002", "验证成功");
        Backend.waitFor(check::isFinishing);
        // The check passes, but the result carries code 6 and a message array. The login screen
        // shows msg[0] as a toast and still stores no token.
        assertEquals(6, shadowOf(check).getResultIntent().getIntExtra("code", 0));
        assertEquals("该设备已被禁用", shadowOf(check).getResultIntent().getStringArrayExtra("msg")[0]);
        returnResult(login, toCheck, check);
        toastIs("该设备已被禁用");
        assertEquals("", SharedPreferenceUtils.getToken());
    }

    @Test
    public void settingsLocksPhoneAndLogout() throws Exception {
        Backend.login(ME, "123456");
        // Fingerprint hardware present with one enrolled print, so the fingerprint switch can
        // start its activity.
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        SetingActivity settings = open(SetingActivity.class);
        assertEquals(ME, text(settings, R.id.tv_phone));
        View modify = settings.findViewById(R.id.rl_pattern_lock_modify);
        settings.findViewById(R.id.sw_pattern_lock).performClick();
        Intent toLock = next(PatternLockActivity.class);
        PatternLockActivity lock = open(PatternLockActivity.class, toLock);
        // The same pattern drawn twice sets it. Returning the result to settings makes the modify
        // row visible.
        draw(lock, 0, 1, 2, 5);
        draw(lock, 0, 1, 2, 5);
        returnResult(settings, toLock, lock);
        assertEquals(View.VISIBLE, modify.getVisibility());
        // Switching off clears the stored pattern for ME and hides the modify row again.
        settings.findViewById(R.id.sw_pattern_lock).performClick();
        assertFalse(SharedPreferenceUtils.hasPatternByUser(ME));
        assertEquals(View.GONE, modify.getVisibility());

        settings.findViewById(R.id.sw_fingerprint_lock).performClick();
        Intent toFinger = next(FingerprintActivity.class);
        FingerprintActivity finger = open(FingerprintActivity.class, toFinger);
        fingerprints().authenticationSucceeds();
        returnResult(settings, toFinger, finger);
        toastIs("指纹解锁已开启");
        assertTrue(SharedPreferenceUtils.getFingerprintLockStatus(ME));
        settings.findViewById(R.id.sw_fingerprint_lock).performClick();
        assertFalse(SharedPreferenceUtils.getFingerprintLockStatus(ME));
        // The details intent is registered to resolve to the system settings package. The push row
        // must start exactly that intent, and filterEquals ignores extras.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app().getPackageName(), null));
        ResolveInfo systemSettings = new ResolveInfo();
        systemSettings.activityInfo = new ActivityInfo();
        systemSettings.activityInfo.packageName = "com.android.settings";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(details, systemSettings);
        tap(settings.findViewById(R.id.rlt_setting_push));
        assertTrue(next(null).filterEquals(details));

        // Rebinding the phone needs password verification first, and the new number is saved as
        // the mobile.
        tap(settings.findViewById(R.id.rlt_rebind_phone));
        verifyPassword(open(LoginVerifyActivity.class, next(LoginVerifyActivity.class)));
        BindPhoneActivity bind = open(BindPhoneActivity.class, next(BindPhoneActivity.class));
        type(bind, R.id.et_phone, "13800000011");
        smsAndSubmit(bind, "13800000011", "手机号已绑定");
        assertTrue(bind.isFinishing());
        assertEquals("13800000011", SharedPreferenceUtils.getMobile());

        // Logout clears the token, goes to login and finishes settings.
        tap(settings.findViewById(R.id.rlt_logout));
        next(LoginActivity.class);
        assertEquals("", SharedPreferenceUtils.getToken());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void patternRules() throws Exception {
        Backend.login(ME, "123456");
        PatternLockActivity set = open(PatternLockActivity.class);
        // Three points are rejected as too short. A first and second drawing that differ are
        // rejected as a mismatch.
        draw(set, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(set, R.id.txt_pattern_hint));
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 4);
        assertEquals("两次绘制不一致，请重新绘制", text(set, R.id.txt_pattern_hint));
        draw(set, 0, 4, 8, 7);
        draw(set, 0, 4, 8, 7);
        assertTrue(set.isFinishing());

        SetingActivity settings = open(SetingActivity.class);
        tap(settings.findViewById(R.id.rl_pattern_lock_modify));
        Intent toModify = next(PatternLockActivity.class);
        PatternLockActivity lock = open(PatternLockActivity.class, toModify);
        // Four wrong drawings count the remaining tries down from 4 to 1. The fifth one replaces
        // drawing with a password check.
        for (int i = 4; i > 0; i--) {
            draw(lock, 2, 4, 6, 7);
            assertEquals("手势密码错误，还可尝试" + i + "次", text(lock, R.id.txt_pattern_hint));
        }
        draw(lock, 2, 4, 6, 7);
        Backend.waitFor(() -> lock.findViewById(R.id.btn_next) != null);
        lock.findViewById(R.id.btn_next).performClick();
        // An empty password and then a wrong one are refused before the right one resets the
        // wrong-try count to 0.
        toastIs("密码不能为空");
        type(lock, R.id.et_pwd, "654321");
        lock.findViewById(R.id.btn_next).performClick();
        toastIs("密码错误");
        verifyPassword(lock);
        Backend.waitFor(() -> "请绘制手势密码".equals(text(lock, R.id.txt_pattern_hint)));
        assertEquals(0, SharedPreferenceUtils.getPatternWrongTime());
        draw(lock, 3, 4, 5, 2);
        draw(lock, 3, 4, 5, 2);
        returnResult(settings, toModify, lock);
        toastIs("手势密码已修改");
        // The stored pattern is checked as the string of drawn point indexes, 3,4,5,2 giving
        // "3452".
        assertTrue(SharedPreferenceUtils.getPatternLoginResult(ME, "3452"));
    }
}
