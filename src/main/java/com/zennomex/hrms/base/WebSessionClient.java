package com.zennomex.hrms.base;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * The page a re-created web container restores from its saved state (bindWebView, then
 * clientReady) instead of loading its start url again.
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
