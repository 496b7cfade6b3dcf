/*
 * Hosts an app web page activity in a test and talks to its bridge. A page is built from the
 * intent that would start it. call posts a bridge message from a separate JavaBridge thread, waits
 * for it, drains the main looper, and reads the reply from the last javascript: URL the WebView
 * loaded. Later replies are awaited with awaitReply, and pickers started for a result are answered
 * through answer.
 */
package com.zennomex.hrms.base;

import android.app.Activity;
import android.content.Intent;
import android.os.*;
import android.widget.TextView;

import com.zennomex.hrms.*;
import com.zennomex.hrms.bridge.HandBridge;
import com.zennomex.hrms.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/** For tests: an app web page whose script posts to "HandBridge" from the WebView's JavaBridge thread. */
public class WebPage {
    public final ActivityController<? extends BaseCordovaActivity> controller;
    public final BaseCordovaActivity activity;
    public final ShadowWebView web;
    /**
     * A daemon thread, so it never keeps the test JVM alive; script calls to the bridge arrive on
     * it, as they would from a WebView.
     */
    private final HandlerThread javaBridge = new HandlerThread("JavaBridge");

    @SuppressWarnings("unchecked")
    public WebPage(Intent started) throws ClassNotFoundException {
        // The activity class comes from the intent's component, so one constructor serves both
        // container types; setup brings the activity to resumed and visible.
        controller = Robolectric.buildActivity((Class<? extends BaseCordovaActivity>) Class.forName(started.getComponent().getClassName()), started).setup();
        activity = controller.get();
        web = shadowOf(activity.getWebView());
        javaBridge.setDaemon(true);
        javaBridge.start();
    }

    /** An installed offline app's page, as BaseAppFragment.doOpenNativePage opens it. */
    public static WebPage offline(String menuId, String title) throws Exception {
        // Offline pages use a path relative to the installed www folder and always show the
        // toolbar.
        return of(BaseOpenNativeActivity.class, "www/" + menuId + "/index.html", title, "N");
    }

    /** An online app's page, as BaseAppFragment.doOpenOnlinePage opens it. */
    public static WebPage online(String url, String title, String hideToolbar) throws Exception {
        return of(BaseOpenNetViewActivity.class, url, title, hideToolbar);
    }

    private static WebPage of(Class<?> page, String url, String title, String hideToolbar) throws Exception {
        return new WebPage(new Intent(Utils.getContext(), page).putExtra("target_url", url).putExtra("title", title)
                .putExtra("hide_toolbar", hideToolbar).putExtra("menu_type", "ONLINE"));
    }

    public String title() {
        return ((TextView) activity.findViewById(R.id.view_header_title)).getText().toString();
    }

    /** Posts a message with callbacks ok/ko; returns the reply that came at once, or null. */
    public String call(String className, String function, String params) throws Exception {
        return call("ok", className, function, params);
    }

    /** Posts a message whose success callback is named ok. */
    public String call(String ok, String className, String function, String params) throws Exception {
        // Loading about:blank first replaces the last loaded URL, so reply() cannot report a
        // callback left from an earlier call.
        activity.getWebView().loadUrl("about:blank");
        HandBridge bridge = (HandBridge) web.getJavascriptInterface(BaseCordovaActivity.JS_INTERFACE);
        Throwable[] crash = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        new Handler(javaBridge.getLooper()).post(() -> {
            try {
                // params is inserted as it is, so it must already be a valid object literal such
                // as "{}".
                bridge.postMessage(String.format("{className:'%s',function:'%s',successCallBack:'%s',"
                        + "failureCallBack:'ko',params:%s}", className, function, ok, params));
            } catch (Throwable t) {
                crash[0] = t;
            }
            done.countDown();
        });
        // Blocks until postMessage returns; a throw on that thread is rethrown here as a test
        // failure.
        done.await();
        if (crash[0] != null) {
            throw new AssertionError("JavaBridge thread crashed", crash[0]);
        }
        // Work the bridge posted to the main thread runs now, so an immediate callback is already
        // loaded when reply() looks.
        shadowOf(Looper.getMainLooper()).idle();
        return reply();
    }

    /** The page's last callback as "<function> <argument>" ("ok {...}", "ko text"), or null. */
    public String reply() {
        String url = web.getLastLoadedUrl();
        int arg = url.indexOf("('");
        if (!url.startsWith("javascript:")) {
            return null;
        }
        // "javascript:" is 11 characters long, so this takes the callback name up to "('". The
        // loop copies the argument up to the closing "')" and takes the character after each
        // backslash literally; for example, "javascript:ko('a\'b')" gives "ko a'b".
        StringBuilder b = new StringBuilder(url.substring(11, arg)).append(' ');
        for (int i = arg + 2; i < url.length() - 2; i++) {
            b.append(url.charAt(i) == '\\' ? url.charAt(++i) : url.charAt(i));
        }
        return b.toString();
    }

    public String awaitReply() throws Exception {
        Backend.waitFor(() -> reply() != null);
        return reply();
    }

    public IntentForResult started() {
        // Each call consumes the next intent started for a result, and returns null if there is
        // none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The screen started for a result returns it; the page's reply. */
    public String answer(IntentForResult started, int resultCode, Intent data) throws Exception {
        // Delivers the result to the page's activity as if the started screen had finished, then
        // waits for the page's callback.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return awaitReply();
    }

    public String answer(IntentForResult started, Activity picker) throws Exception {
        return answer(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
