/*
 * Robolectric tests of the login flow: the splash start, password and SMS-code login, refusals,
 * maintenance and expired-token notices, device flags, and the first-login lock setup. Activities
 * are built directly, so a flow across screens takes each started intent from the application
 * shadow with next, builds the target with open, and hands a finished screen's result back to its
 * caller with returnResult. Static helpers fill fields, read text and tap past the static click
 * debouncer. A backend is started before each test and stopped after it.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennomex.hrms.Backend;
import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.AdsBean;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;

import backend.BackendServer;

import butterknife.internal.DebouncingOnClickListener;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The text the maintenance dialog must show, both after a refused login and when a later
     * failing call reopens the login screen.
     */
    private static final String MAINTAIN = "系统升级维护中，预计 22:00 恢复，给您带来不便敬请谅解";
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /**
     * Waits until some activity was started, then takes its intent, so the next call sees the
     * start after it. A null type skips the target class check.
     */
    static Intent next(Class<?> type) throws Exception {
        Backend.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue(type == null || type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Taps a ButterKnife-bound view, clearing its static debounce flag that a previous test may have left set. */
    static void tap(View view) throws Exception {
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        // The flag is static, so it is set with a null receiver.
        debounce.set(null, true);
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens a new LoginActivity on each call, so a test that logs in several times gets a new
     * screen each time.
     */
    static LoginActivity logIn(String account, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.id_login_edit_name, account);
        type(login, R.id.id_login_edit_pass, password);
        login.findViewById(R.id.id_login_tv_login).performClick();
        return login;
    }

    static void toastIs(String text) throws Exception {
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Draws through the dots (0-8, row by row). */
    static void draw(Activity activity, int... dots) {
        View lock = activity.findViewById(R.id.pattern_view);
        // The view is split into three equal columns. Dot d sits at column d % 3 and row d / 3, at
        // the cell centre, so dot 5 is at 2.5 cells across and 1.5 cells down.
        float cell = lock.getWidth() / 3f;
        for (int i = 0; i < dots.length; i++) {
            // The first dot gets ACTION_DOWN and every later dot ACTION_MOVE, so the dots form one
            // stroke.
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (dots[i] % 3 + .5f) * cell, (dots[i] / 3 + .5f) * cell, 0));
        }
        // ACTION_UP after the last dot ends the stroke.
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static ShadowFingerprintManager fingerprints() {
        return Shadow.extract(app().getSystemService(FingerprintManager.class));
    }

    static void returnResult(Activity caller, Intent started, Activity done) {
        // The finished screen must be finishing, and its result code and intent are passed to the
        // caller as if returned for the started intent.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static String maintainNotice() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_maintain_msg)).getText().toString();
    }

    @Test
    public void startHandsPushAndAdOn() throws Exception {
        Message message = new Message();
        message.setConversationType(Conversation.ConversationType.PRIVATE);
        message.setTargetId("13800000002");
        // The splash gets a private-chat push message. After a second of looper time it is
        // expected to start the login screen.
        open(SplashActivity.class, new Intent(app(), SplashActivity.class).putExtra("MESSAGE_BEAN", message).putExtra("CAN_OPEN", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LoginActivity login = open(LoginActivity.class, next(LoginActivity.class));
        // Marking the apps as initialised lets the login go straight to MainActivity, which then
        // passes the push on as a conversation URI with an empty title.
        SharedPreferenceUtils.setIsInitAPPS(true);
        type(login, R.id.id_login_edit_name, "13800000001");
        type(login, R.id.id_login_edit_pass, "123456");
        login.findViewById(R.id.id_login_tv_login).performClick();
        open(MainActivity.class, next(MainActivity.class));
        assertEquals("rong://com.zennomex.hrms/conversation/private?targetId=13800000002&title=", next(null).getDataString());

        // main saved the splash ad; with the token stored the next start shows it and a tap hands it on
        Backend.waitFor(() -> Utils.getSavedAds() != null);
        open(SplashActivity.class).findViewById(R.id.img_splash_ads).performClick();
        assertEquals("欢迎使用", ((AdsBean) next(MainActivity.class).getSerializableExtra("EXTRA_ADS")).getMaterialTitle());
    }

    @Test
    public void passwordLoginRemembersThePassword() throws Exception {
        server.setUserField("10001", "password", "pass1234");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.id_login_edit_name, "13800000001");
        EditText pass = login.findViewById(R.id.id_login_edit_pass);
        // The password is typed key by key through the virtual keyboard, not with setText.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("pass1234".toCharArray())) {
            pass.dispatchKeyEvent(key);
        }
        login.findViewById(R.id.id_login_tv_login).performClick();
        // The typed password reaches the pattern lock screen in the PASSWORD extra.
        assertEquals("pass1234", next(PatternLockActivity.class).getStringExtra(LoginActivity.PASSWORD));
        assertFalse(SharedPreferenceUtils.getToken().isEmpty());
        // an expired session reopens the login screen filled in
        LoginActivity again = open(LoginActivity.class);
        assertEquals("13800000001", text(again, R.id.id_login_edit_name));
        assertEquals("pass1234", text(again, R.id.id_login_edit_pass));
        // Unticking remember-password before logging in again leaves the third screen with the
        // account but an empty password.
        again.findViewById(R.id.rlt_ckb_remember_password).performClick();
        again.findViewById(R.id.id_login_tv_login).performClick();
        next(PatternLockActivity.class);
        LoginActivity third = open(LoginActivity.class);
        assertEquals("13800000001", text(third, R.id.id_login_edit_name));
        assertEquals("", text(third, R.id.id_login_edit_pass));
    }

    @Test
    public void loginScreenChecksAndRefusals() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        for (int id : new int[]{R.id.id_login_edit_name, R.id.id_login_edit_pass}) {
            // Each field must carry exactly one text watcher, and the button stays off while only
            // the password is filled.
            assertEquals(1, shadowOf((TextView) login.findViewById(id)).getWatchers().size());
        }
        type(login, R.id.id_login_edit_pass, "123456");
        assertFalse(login.findViewById(R.id.id_login_tv_login).isEnabled());
        logIn("13800000001", "123");
        toastIs("请检查用户名或者密码是否正确");
        logIn("13900000000", "123456");
        toastIs("账号不存在");
        login = logIn("13800000001", "654321");
        toastIs("用户名或密码错误");
        assertTrue(login.findViewById(R.id.id_login_tv_login).isEnabled());
        // None of the refusals may store a token or start a screen.
        assertEquals("", SharedPreferenceUtils.getToken());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void maintenanceAndExpiredTokenLeadToTheNotice() throws Exception {
        // A token from another account is kept for the direct call below, since the maintenance
        // mode refuses the login that follows.
        Backend.login("13800000002", "123456");
        String token = SharedPreferenceUtils.getToken();
        server.setMaintaining(true);
        logIn("13800000001", "123456");
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(MAINTAIN, maintainNotice());
        // a 503 on a later call reopens the login screen with the notice
        OkHttpClientManager.postAsyn(new HttpInfoBean("i/api/device/getInfo", "POST", token, "{}"), null);
        open(LoginActivity.class, next(LoginActivity.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MAINTAIN, maintainNotice());

        server.setMaintaining(false);
        // An expired token also reopens the login screen, but without the maintenance extra, and
        // shows the relogin toast.
        OkHttpClientManager.postAsyn(new HttpInfoBean("i/api/device/getInfo", "POST", "expired", "{}"), null);
        assertFalse(next(LoginActivity.class).hasExtra("MAINTAIN_RESPONSE"));
        toastIs("请重新登录");
    }

    @Test
    public void deviceFlagsEndTheLogin() throws Exception {
        // Flag O ends the login with a toast and no token. Account 13800000003 gets the
        // disabled-device toast and its saved password cleared. Flag E leads to SplashActivity,
        // finishes the login screen and keeps no token.
        server.setUserField("10001", "deviceFlag", "O");
        logIn("13800000001", "123456");
        toastIs("请重新登录");
        assertEquals("", SharedPreferenceUtils.getToken());
        logIn("13800000003", "123456");
        toastIs("该设备已被禁用");
        assertEquals("", SharedPreferenceUtils.getSavedUserPass());
        server.setUserField("10001", "deviceFlag", "E");
        LoginActivity login = logIn("13800000001", "123456");
        next(SplashActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("", SharedPreferenceUtils.getToken());
    }

    @Test
    public void smsCodeLoginWithItsChecks() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        View captcha = login.findViewById(R.id.btn_captcha);
        type(login, R.id.id_login_edit_name, "2380000000");
        tap(captcha);
        toastIs("请输入正确格式的手机号");
        type(login, R.id.id_login_edit_name, "13912345678");
        tap(captcha);
        toastIs("手机号未注册");
        assertTrue(captcha.isEnabled());
        type(login, R.id.id_login_edit_name, "13800000002");
        tap(captcha);
        toastIs("已发送");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The countdown is still running after 30 seconds, with the label at 30s or 29s depending
        // on the tick. After 31 more seconds it has ended, and the button is enabled with its
        // label back.
        assertTrue(text(login, R.id.btn_captcha).matches("(29|30)s"));
        assertFalse(captcha.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(captcha.isEnabled());
        assertEquals("验证码", text(login, R.id.btn_captcha));
        type(login, R.id.id_login_edit_pass, "abcd");
        login.findViewById(R.id.id_login_tv_login).performClick();
        toastIs("用户名或密码错误");
        // The code the backend last sent for this number is used as the password.
        type(login, R.id.id_login_edit_pass, server.lastSmsCode("13800000002"));
        login.findViewById(R.id.id_login_tv_login).performClick();
        next(PatternLockActivity.class);
        assertEquals("13800000002", SharedPreferenceUtils.getSavedLoginUserAcount());
    }

    @Test
    public void codeRefusalAfterLeavingTheScreenIsOnlyToasted() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.id_login_edit_name, "13912345678");
        tap(login.get().findViewById(R.id.btn_captcha));
        // The screen is destroyed before the refusal arrives, and the toast is still expected.
        login.pause().stop().destroy();
        toastIs("手机号未注册");
    }

    @Test
    public void srmLoginTakesItsTokenToTheFormLogin() throws Exception {
        // Backend.login runs the login through the given presenter call, here the SRM one, and a
        // token must be stored afterwards.
        Backend.login(presenter -> presenter.loginSrm("srm_supplier1", "srm123"));
        assertFalse(SharedPreferenceUtils.getToken().isEmpty());
    }

    @Test
    public void aLoginWithoutExtraAttributesAndALostServer() throws Exception {
        // This account has no extra attributes and still reaches the pattern lock.
        logIn("13800000005", "123456");
        next(PatternLockActivity.class);
        // the server is out of reach once the token has come: the login ends with the network notice
        LoginActivity login = logIn("13800000001", "123456");
        // The base URL is switched to an unreachable port after the login has started. The network
        // toast must follow, with the button enabled again.
        SharedPreferenceUtils.putString(OkHttpClientManager.KEY_BASE_URL, "http://127.0.0.1:1/hmap-back/");
        toastIs("网络不可用，请检查网络设置");
        assertTrue(login.findViewById(R.id.id_login_tv_login).isEnabled());
    }

    @Test
    public void firstLoginSetsALockAndInitsApps() throws Exception {
        // With fingerprint hardware and one enrolled print, the first login leads to
        // FingerprintActivity before the pattern lock.
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
        LoginActivity login = logIn("13800000001", "123456");
        Intent toFinger = next(FingerprintActivity.class);
        FingerprintActivity finger = open(FingerprintActivity.class, toFinger);
        fingerprints().authenticationFails();
        assertEquals("指纹不匹配，请重试", text(finger, R.id.txt_message));
        // A failed scan shows the retry message, and the action text finishes the screen so the
        // login moves on to the pattern lock.
        finger.findViewById(R.id.txt_action).performClick();
        returnResult(login, toFinger, finger);
        Intent toPattern = next(PatternLockActivity.class);
        PatternLockActivity lock = open(PatternLockActivity.class, toPattern);
        // The same pattern drawn twice confirms the lock, which is kept as the dot digits in
        // order, 01258.
        draw(lock, 0, 1, 2, 5, 8);
        assertEquals("请再次绘制以确认", text(lock, R.id.txt_pattern_hint));
        draw(lock, 0, 1, 2, 5, 8);
        returnResult(login, toPattern, lock);
        next(AppInitActivity.class);
        // a scan instead turns the fingerprint lock on and goes on to the app init as well
        finger = open(FingerprintActivity.class, toFinger);
        // The screen is reopened with the same intent. A successful scan this time turns the
        // fingerprint lock on, and the login goes on to the app init, which finishes on its own
        // before MainActivity starts.
        fingerprints().authenticationSucceeds();
        returnResult(login, toFinger, finger);
        Intent toInit = next(AppInitActivity.class);
        AppInitActivity init = open(AppInitActivity.class, toInit);
        Backend.waitFor(init::isFinishing);
        returnResult(login, toInit, init);
        next(MainActivity.class);
        assertTrue(SharedPreferenceUtils.getPatternLoginResult("13800000001", "01258"));
        assertTrue(SharedPreferenceUtils.getFingerprintLockStatus("13800000001"));
        assertEquals("123456", SharedPreferenceUtils.getUserPasswordForLock("13800000001"));
        assertTrue(SharedPreferenceUtils.getIsInitAPPS());
        assertFalse(SharedPreferenceUtils.getIsTouristMode());
    }
}
