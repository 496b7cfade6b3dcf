package com.zennomex.hrms.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.bridge.BridgeActivityListener;
import com.zennomex.hrms.bridge.HandBridge;
import com.zennomex.hrms.view.BaseHeaderBar;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.HashMap;

/**
 * A Cordova web container: a header bar (hidden by extra hide_toolbar "Y") over a web view whose
 * pages reach the app through "HandBridge"; the bridge's listener hears the lifecycle and results.
 */
public abstract class BaseCordovaActivity extends CordovaActivity {
    private static final String WEB_VIEW_STATE = "base_cordova_web_view_state";
    /** Name under which pages find HandBridge (window.HandBridge.postMessage). */
    public static final String JS_INTERFACE = "HandBridge";

    protected String url;
    protected BaseHeaderBar baseHeaderBar;
    protected SystemWebView systemWebView;
    /** Non-null when the activity was re-created with its page saved: it restores that page. */
    protected WebSessionClient webSessionClient;
    private BridgeActivityListener bridgeActivityListener;
    private boolean enablePhysicalBack = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_cordova);
        baseHeaderBar = (BaseHeaderBar) findViewById(R.id.base_cordova_header_bar);
        systemWebView = (SystemWebView) findViewById(R.id.base_cordova_webview);
        if ("Y".equals(getIntent().getStringExtra("hide_toolbar"))) {
            baseHeaderBar.setVisibility(View.GONE);
        }
        init();
        systemWebView.addJavascriptInterface(new HandBridge(this), JS_INTERFACE);
        if (savedInstanceState != null && savedInstanceState.getBundle(WEB_VIEW_STATE) != null) {
            webSessionClient = new WebSessionClient(savedInstanceState.getBundle(WEB_VIEW_STATE));
        }
    }

    /** 0: a page of a downloaded package (file://), 1: an online page. */
    protected abstract int getMode();

    /** Cordova drives the web view of this activity's layout. */
    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        return new SystemWebViewEngine(systemWebView, preferences);
    }

    /** The layout is already set in onCreate; Cordova must not replace it with a bare web view. */
    @Override
    protected void createViews() {
        systemWebView.requestFocusFromTouch();
    }

    /** Loads url with extra request headers (for example Authorization). */
    public void loadUrl(String url, HashMap<String, String> headers) {
        if (appView == null) {
            init();
        }
        keepRunning = preferences.getBoolean("KeepRunning", true);
        systemWebView.loadUrl(url, headers);
    }

    public WebView getWebView() {
        return systemWebView;
    }

    /** The push extras (JSON) this page was opened with, or null. */
    public String getExtras() {
        return getIntent().getStringExtra("PUSHEXTRA");
    }

    /** The contact extras (JSON) this page was opened with, or null. */
    public String getContactExtras() {
        return getIntent().getStringExtra("contact_extra");
    }

    public void setBridgeActivityListener(BridgeActivityListener bridgeActivityListener) {
        this.bridgeActivityListener = bridgeActivityListener;
    }

    /** false: the back key no longer closes the page. */
    public void setEnablePhysicalBack(boolean enable) {
        this.enablePhysicalBack = enable;
    }

    public void setTitle(String title) {
        baseHeaderBar.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        if (enablePhysicalBack) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle webViewState = new Bundle();
        if (systemWebView != null && systemWebView.saveState(webViewState) != null) {
            outState.putBundle(WEB_VIEW_STATE, webViewState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bridgeActivityListener != null) {
            bridgeActivityListener.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bridgeActivityListener != null) {
            bridgeActivityListener.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bridgeActivityListener != null) {
            bridgeActivityListener.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bridgeActivityListener != null) {
            bridgeActivityListener.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bridgeActivityListener != null) {
            bridgeActivityListener.onActivityDestory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (bridgeActivityListener != null) {
            bridgeActivityListener.onBridgeActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (bridgeActivityListener != null) {
            bridgeActivityListener.onBridgePermissionResult(requestCode, permissions, grantResults);
        }
    }
}
