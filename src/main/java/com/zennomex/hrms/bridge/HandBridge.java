/*
 * Receives JSON messages from page script, looks up a bridge class by name and runs the requested
 * function on it. For each message it builds a separate HandBridge that holds that message's
 * success and failure callback names. The bridge answers through success or error, which call back
 * into the page's JavaScript. Calls from script arrive off the main thread, so the finished
 * JavaScript URL is posted to the main looper before the WebView loads it.
 */
package com.zennomex.hrms.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zennomex.hrms.base.BaseCordovaActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class HandBridge implements IBridge {

    /**
     * Accepts only plain or dotted JavaScript identifiers: "app.onDone" matches, but "alert(1);x"
     * or an empty string does not.
     */
    private static final Pattern FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    private Activity activity;
    private String mExtra;
    private String mContactExtras;
    private WebView webView;
    /**
     * Set only on the per-message reply instance built in postMessage; on any other instance they
     * stay null, so success and error do nothing.
     */
    private String successCallBack;
    private String errorCallBack;

    /**
     * Bound to the main looper because WebView.loadUrl must run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public HandBridge(Activity activity) {
        this.activity = activity;
        webView = ((BaseCordovaActivity) activity).getWebView(); // todo cast exception
        mExtra = ((BaseCordovaActivity) activity).getExtras();
        mContactExtras = ((BaseCordovaActivity) activity).getContactExtras();
    }

    /**
     * Copies the parent's state without casting the activity; postMessage uses it for each reply.
     */
    public HandBridge(Activity activity, WebView wv, String extra, String contactExtras) {
        this.activity = activity;
        this.webView = wv;
        this.mExtra = extra;
        this.mContactExtras = contactExtras;
    }

    @JavascriptInterface
    public void postMessage(String args) {
        try {
            JSONObject object = new JSONObject(args);
            String className = object.getString("className");
            // A bare name such as "Location" resolves to "com.zennomex.bridge.Location".
            className = String.format("com.zennomex.bridge.%s", className);
            String action = object.getString("function");
            // Each message answers through its own HandBridge: a later message must not take the
            // callback names of an earlier pending call.
            HandBridge reply = new HandBridge(activity, webView, mExtra, mContactExtras);
            // optString returns "" when a key is missing, and toJS later drops "" because it fails
            // FUNCTION_NAME, so a reply with no callback name is logged and discarded.
            reply.successCallBack = object.optString("successCallBack");
            reply.errorCallBack = object.optString("failureCallBack");
            // Null when "params" is missing or is not an object; execute then receives null.
            JSONObject argsObject = object.optJSONObject("params");

            // The bridge implementation is looked up by name from the JS message
            Class<?> clazz = Class.forName(className);
            // Rejects any class that is not a HandJSBridge before it is instantiated.
            if (!HandJSBridge.class.isAssignableFrom(clazz)) {
                Log.e("HandBridge", "Not a bridge class: " + className);
                return;
            }
            // Needs a public no-argument constructor; otherwise the catch blocks below take the
            // reflective exception.
            HandJSBridge handJSBridge = (HandJSBridge) clazz.newInstance();

            handJSBridge.setActivity(activity, webView, mExtra, mContactExtras);
            handJSBridge.execute(action, argsObject, reply);
            Log.d("gaode", object.toString() + "    " + activity.getLocalClassName());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String args) {
        if (successCallBack != null) {
            toJS(successCallBack, args);
        }
    }

    @Override
    public void error(String args) {
        if (errorCallBack != null) {
            toJS(errorCallBack, args);
        }
    }

    @Override
    public void toJS(String function, final String args) {
        // Escape the argument so it stays inside the single-quoted JS string literal
        String escapedArgs = args.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        // Backslashes are doubled before quotes are escaped; the reverse order would double the
        // backslash just added before each quote. For example, a'b becomes a\'b.
        final String js;
        // Any payload naming both latitude and longitude goes to a fixed callback, and the
        // requested name is ignored and not checked.
        if (args.contains("latitude") && args.contains("longitude")) {
            js = String.format("javascript:%s('%s')", "onGaodeSuccess", escapedArgs);
        } else {
            if (function == null || !FUNCTION_NAME.matcher(function).matches()) {
                Log.e("HandBridge", "Invalid callback name");
                return;
            }
            js = String.format("javascript:%s('%s')", function, escapedArgs);
        }

        // The escaped string is built here, on the calling thread, and only the load is deferred
        // to the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("gaode", js);
                webView.loadUrl(js);
            }
        });
    }
}
