/*
 * Base class for the bridge classes HandBridge creates by reflection. HandBridge first calls
 * setActivity to pass in the activity, WebView and JSON extras, then calls execute with the
 * action. A subclass that needs activity results, permission answers or lifecycle events calls
 * waitForResult. That routes those events to its protected hooks, which do nothing unless
 * overridden.
 */
package com.zennomex.hrms.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.webkit.WebView;

import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.base.BaseCordovaActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HandJSBridge {
    private Activity activity;
    private WebView webView;
    private JSONObject extras;
    private JSONObject contactExtras;

    /**
     * Does nothing here; a subclass overrides it and answers through iBridge.success or
     * iBridge.error.
     */
    public void execute(String action, JSONObject args, IBridge iBridge) {
    }

    public void setActivity(Activity activity, WebView wb, String extra, String contactExtra) {
        this.activity = activity;
        this.webView = wb;
        // A null or malformed string leaves the field null, so getExtras and getContactExtras can
        // return null.
        if (extra != null) {
            try {
                this.extras = new JSONObject(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (contactExtra != null) {
            try {
                this.contactExtras = new JSONObject(contactExtra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The host activity, whose results and permission answers now come to this bridge: called
     * where a bridge waits for one, so that a later message does not take it.
     */
    protected Activity waitForResult() {
        try {
            // For an activity of neither type nothing is registered, but the activity is still
            // returned.
            if (activity instanceof BaseCordovaActivity)
                ((BaseCordovaActivity) activity).setBridgeActivityListener(new HDBridgeActivityListener());
            else if (activity instanceof MainActivity)
                ((MainActivity) activity).setBridgeActivityListener(new HDBridgeActivityListener());
        } catch (ClassCastException e) {
            Log.e("HandJSBridge", "ClassCastException");
        }
        return activity;
    }

    /**
     * Empty by default; the listener from waitForResult calls them on the matching activity
     * events.
     */
    protected void onStart() { }

    protected void onResume() { }

    protected void onPause() { }

    protected void onStop() { }

    protected void onDestory() {}

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { }

    protected void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) { }

    protected Activity getActivity() {
        return activity;
    }

    protected WebView getWebView() {
        return webView;
    }

    protected JSONObject getExtras() {
        return extras;
    }

    protected JSONObject getContactExtras() {
        return contactExtras;
    }

    /**
     * Needs setActivity to have run first, since it reads the system service from the stored
     * activity.
     */
    protected boolean isGPSOpen() {
        LocationManager locationManager = (LocationManager)
                activity.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetWorkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True when either provider is on, so a network-only setting also counts as open.
        return isGPSEnabled || isNetWorkEnabled;
    }

    /**
     * Inner class, so each listener forwards to the bridge instance that registered it in
     * waitForResult.
     */
    private class HDBridgeActivityListener extends BridgeActivityListener {
        @Override
        public void onActivityStart() {
            HandJSBridge.this.onStart();
        }

        @Override
        public void onActivityResume() {
            HandJSBridge.this.onResume();
        }

        @Override
        public void onActivityPause() {
            HandJSBridge.this.onPause();
        }

        @Override
        public void onActivityStop() {
            HandJSBridge.this.onStop();
        }

        @Override
        public void onActivityDestory() {
            HandJSBridge.this.onDestory();
        }

        @Override
        public void onBridgeActivityResult(int requestCode, int resultCode, Intent intent) {
            HandJSBridge.this.onActivityResult(requestCode, resultCode, intent);
        }

        @Override
        public void onBridgePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            HandJSBridge.this.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

}
