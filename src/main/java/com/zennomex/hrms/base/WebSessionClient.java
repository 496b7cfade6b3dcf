package com.zennomex.hrms.base;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * The page session a web container brings back after it was re-created (for example after the
 * system destroyed it while a picker or settings screen opened by a bridge was in front):
 * BaseCordovaActivity makes one from the saved state, and the container lets it show the page
 * (bindWebView, then clientReady) instead of loading its start url again. The user stays on the
 * page they were on, with its history.
 */
public class WebSessionClient {
    private final Bundle webViewState;
    private BaseCordovaActivity activity;
    private WebView webView;

    WebSessionClient(Bundle webViewState) {
        this.webViewState = webViewState;
    }

    public void bindWebView(BaseCordovaActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Restores the saved page into the bound web view; a state that cannot be restored loads the start url. */
    public void clientReady() {
        if (webView.restoreState(webViewState) == null) {
            activity.loadUrl(activity.url);
        }
    }
}
