/*
 * Tests the service that polls the backend for the logged-in device's status and acts on the
 * answer. Each test starts a backend and logs in first, and stops the backend afterwards. One test
 * starts the service twice, as two main screens would, then changes the status on the server. It
 * checks that exactly one logout to the login screen follows. The other test reads the poll task
 * by reflection and runs it by hand for two further status values: it expects a logout for the
 * first, and for the second a wipe that also returns to the splash screen.
 */
package com.zennomex.hrms.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zennomex.hrms.Backend;
import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.activity.LoginActivity;
import com.zennomex.hrms.activity.SplashActivity;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import backend.BackendServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusServiceTest {
    /**
     * Its shadow records every activity and service start, so tests read starts from it instead of
     * launching them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next activity started, waiting up to 20 s (the first poll comes 10 s after the start). */
    private Intent nextStarted() throws Exception {
        // With nothing started by the deadline, the loop ends and null is returned, so the
        // caller's assertion on the component fails.
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            // Work posted to the paused main looper, such as an activity start or a toast, only
            // happens when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            // Real time has to pass between idles, because the deadline is measured with the wall
            // clock.
            Thread.sleep(20);
        }
        return next;
    }

    /** The service start of a new main screen. */
    private Intent mainStartsService() {
        // setup() drives the activity through create, start and resume; the service start is only
        // recorded, never run.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DeviceStatusService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pollLogsTheUserOutOnce() throws Exception {
        Intent first = mainStartsService();
        // a tapped push opens a second main screen, which starts the service again
        Intent second = mainStartsService();
        // One service instance is created once and started twice, with start ids 1 and 2, as
        // Android does when a running service is started again.
        ServiceController<DeviceStatusService> service = Robolectric.buildService(DeviceStatusService.class, first)
                .create().startCommand(0, 1).withIntent(second).startCommand(0, 2);
        // The empty loop drains the recorded activity starts, so that nextStarted only sees what
        // follows the status change.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the main screens opened
        }
        server.setUserField("10001", "deviceFlag", "O");

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly these two, so the login screen replaces the whole task rather
        // than stacking on it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferenceUtils.getToken());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
                RongIM.getInstance().getCurrentConnectionStatus());
        // one timer polls: no second logout
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // After 20 rounds of idling with 50 ms sleeps, nothing further has started and one toast
        // has been shown since the test began.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
        service.destroy();
    }

    @Test
    public void disabledDeviceLogsOutAndErasedDeviceIsWiped() throws Exception {
        // The service is destroyed at once, and its task is read from the private field timerTask,
        // so renaming that field breaks this test.
        ServiceController<DeviceStatusService> service = Robolectric.buildService(DeviceStatusService.class).create().startCommand(0, 1);
        service.destroy();
        Field field = DeviceStatusService.class.getDeclaredField("timerTask");
        field.setAccessible(true);
        TimerTask poll = (TimerTask) field.get(service.get());

        server.setUserField("10001", "deviceFlag", "N");
        // run() polls on the test thread, so each poll happens exactly when the test calls it.
        poll.run();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("该设备已被禁用", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferenceUtils.getToken());

        server.setUserField("10001", "deviceFlag", "Y");
        // A new login restores the token, so the token check after the wipe cannot pass just
        // because the earlier logout cleared it.
        Backend.login("13800000001", "123456");
        // The wipe must delete this file under files/www as well as clearing the token and the
        // saved base URL.
        File kept = new File(app.getFilesDir(), "www/M102/index.html");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        server.setUserField("10001", "deviceFlag", "E");
        poll.run();
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("该设备信息已被擦除", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferenceUtils.getToken());
        assertEquals("", SharedPreferenceUtils.getString(OkHttpClientManager.KEY_BASE_URL, ""));
        assertFalse(kept.exists());
    }
}
