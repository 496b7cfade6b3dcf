/*
 * Base class for tests of the apps and "me" screens. Each test gets a fresh backend in setUp,
 * stopped in tearDown. openApps logs in and waits until the main screen's app grid is filled, and
 * openAll goes on from there to the full app list. The static helpers find grid cells by their
 * name text and check dialogs and started activities. runDownload runs the download service for
 * one queued command.
 */
package com.zennomex.hrms;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.zennomex.hrms.activity.ApplicationActivity;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.download.DownloadService;

import backend.BackendServer;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** For the apps and me page tests: the backend, the main screen after login, app lists. */
public abstract class AppScreens {
    protected BackendServer server;
    protected MainActivity main;
    protected Intent allIntent;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in as 张三 and opens the main screen; returns the apps page's grid once filled. */
    protected ViewGroup openApps() throws Exception {
        Backend.login("13800000001", "123456");
        // setup() runs the activity through create, start and resume, so its first requests to the
        // backend have already been sent.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup grid = main.findViewById(R.id.id_application_recyclerview);
        // More than one named cell means the app list has come back from the backend and been
        // drawn.
        Backend.waitFor(() -> names(grid).size() > 1);
        return grid;
    }

    /** Taps the apps page's "全部" and opens the screen it starts. */
    protected ApplicationActivity openAll() throws Exception {
        cell(openApps(), "全部").performClick();
        allIntent = shadowOf(main).getNextStartedActivity();
        // The full list must be opened for 张三's organization 1001; that intent is kept in
        // allIntent.
        assertEquals("1001", allIntent.getStringExtra("organizationId"));
        return Robolectric.buildActivity(ApplicationActivity.class, allIntent).setup().get();
    }

    protected static ApplicationBean app(String menuId, String version) {
        ApplicationBean bean = new ApplicationBean();
        bean.setMenuId(menuId);
        bean.setMenuVersion(version);
        return bean;
    }

    protected static List<String> names(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_name);
            // Children without a txt_name view are skipped, so the list holds only named cells in
            // screen order.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    protected static View cell(ViewGroup list, String name) {
        // No bound on i: a child with that name must be present among the list's children.
        for (int i = 0; ; i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txt_name);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, and its title must match.
        assertTrue(d.isShowing());
        assertEquals(title, text(d, R.id.dialog_tip_title));
        return d;
    }

    protected static Intent started(Intent next, Class<?> type) {
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    protected Intent next(Class<?> type) {
        return started(shadowOf(main).getNextStartedActivity(), type);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Runs the next DownloadService command until the service stops. */
    protected static Intent runDownload(int msg) throws Exception {
        Intent svc;
        do {
            // Services started before the download command are skipped until a DownloadService
            // intent comes up.
            svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!svc.getComponent().getClassName().equals(DownloadService.class.getName()));
        // The command code comes from the MSG extra; 0 means the extra is missing.
        assertEquals(msg, svc.getIntExtra("MSG", 0));
        // Creates the service and delivers the intent as one start command with flags 0 and start
        // id 1.
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class, svc).create().startCommand(0, 1);
        Backend.waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
        // Once the service has stopped itself, the looper runs once more so that work it posted to
        // the main thread is handled before the test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
        return svc;
    }
}
