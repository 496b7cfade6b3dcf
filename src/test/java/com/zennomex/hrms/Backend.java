package com.zennomex.hrms;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.zennomex.hrms.database.MsgApi;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.presenter.ILoginListener;
import com.zennomex.hrms.presenter.LoginPresenter;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import backend.BackendServer;

import butterknife.internal.DebouncingOnClickListener;
import io.rong.imlib.RongIMClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewImpl;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * For tests: a fresh backend stand-in that the app is pointed at, and a wait that keeps the main
 * looper running while the app's requests come back.
 */
public class Backend {

    /** App singletons that keep the previous test's context or data. */
    private static final String[][] SINGLETONS = {
            {"com.zennomex.hrms.utils.SharedPreferenceUtils", "instance"},
            {"com.zennomex.hrms.utils.cache.ACache", "instance"},
            {"com.zennomex.hrms.database.ContactDataBaseUtils", "helper"},
            {"com.zennomex.hrms.database.HotpatchDataBaseUtils", "helper"},
            {"com.zennomex.hrms.database.ChannelDateBaseUtils", "helper"},
            {"com.zennomex.hrms.database.MsgApi", "instance"},
            {"com.zennomex.hrms.download.DownloadInfoDAO", "helper"},
            {"com.zennomex.location.LocationUtils", "instance"},
    };

    /** Web pages of the previous test: their 20 s load timeout must not fire into the next one. */
    private static final List<CordovaActivity> pages = new ArrayList<>();

    public static BackendServer start() {
        try {
            for (CordovaActivity page : pages) {
                Object view = field(CordovaActivity.class, "appView").get(page);
                if (view != null) {
                    Field timeout = field(CordovaWebViewImpl.class, "loadUrlTimeout");
                    timeout.setInt(view, timeout.getInt(view) + 1);
                }
            }
            pages.clear();
            ((List<?>) field(RongIMClient.class, "conversationListeners").get(null)).clear();
            for (String[] singleton : SINGLETONS) {
                field(Class.forName(singleton[0]), singleton[1]).set(null, null);
            }
            ((Map<?, ?>) field(RongIMClient.class, "users").get(RongIMClient.getInstance())).clear();
            RongIMClient.getInstance().logout();
            field(DebouncingOnClickListener.class, "enabled").set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new PageTracker());
        SharedPreferenceUtils.clearSharedPreference();
        BackendServer server = BackendServer.start(0);
        SharedPreferenceUtils.putString(OkHttpClientManager.KEY_BASE_URL, server.baseUrl());
        return server;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static class PageTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            if (activity instanceof CordovaActivity) {
                pages.add((CordovaActivity) activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Logs in through the app's own login pipeline, as the login screen does. */
    public static void login(String account, String password) throws Exception {
        login(presenter -> presenter.Login(account, password, "validCode"));
    }

    /** Runs one login call of the app's login pipeline and waits until it succeeds. */
    public static void login(Consumer<LoginPresenter> call) throws Exception {
        final boolean[] done = new boolean[1];
        call.accept(new LoginPresenter(new ILoginListener() {
            @Override
            public void loginSuccess() {
                done[0] = true;
            }

            @Override
            public void loginError(int code, String... args) {
                throw new AssertionError("login refused: " + code);
            }
        }));
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds (slow machines). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper until no request of the app is in flight, the message store's worker
     * has run every task given to it, and every reply is handled.
     */
    public static void waitForReplies() throws Exception {
        Dispatcher calls = ((OkHttpClient) field(OkHttpClientManager.class, "CLIENT").get(null)).dispatcher();
        ExecutorService store = (ExecutorService) field(MsgApi.class, "worker").get(MsgApi.getInstance());
        waitFor(() -> {
            store.submit(() -> { }).get();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }
}
