package com.zennomex.hrms.base;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bridge.HandBridge;
import com.zennomex.hrms.view.UpdateProgressbar;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * A main-screen page showing the app named 运单 in a Cordova web view. loadUrl routes an app as
 * the other app pages do (maintenance, download with progress on the given views, installed
 * package); the 运单 page itself is loaded here, where it reaches the app through "HandBridge".
 */
public class BaseCordovaFragment extends BaseAppFragment {
    private SystemWebView systemWebView;
    private CordovaWebView cordovaWebView;
    private UpdateProgressbar progressbar;
    private RelativeLayout rltContinue;

    @Override
    protected int setContentView() {
        return R.layout.fragment_base_cordova;
    }

    @Override
    public void onBindView(Bundle savedInstanceState) {
        systemWebView = (SystemWebView) mRootView.findViewById(R.id.base_cordova_fragment_webview);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(getActivity());
        cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView, parser.getPreferences()));
        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());
        systemWebView.addJavascriptInterface(new HandBridge(getActivity(), systemWebView, null, null),
                BaseCordovaActivity.JS_INTERFACE);
    }

    /** Opens the app; the progress of its download shows on progressbar and rltContinue. */
    public void loadUrl(ApplicationBean applicationBean, UpdateProgressbar progressbar, RelativeLayout rltContinue,
                        ApplicationBeanBiz applicationBeanBiz) {
        this.progressbar = progressbar;
        this.rltContinue = rltContinue;
        setResultAppList(applicationBeanBiz);
        openOrDownloadPage(applicationBean, progressbar, rltContinue, null);
    }

    /** resourcePath: an online address, or "www/<menuId>/<page>" under the files directory. */
    @Override
    protected void loadApplicationUrl(String resourcePath) {
        if (cordovaWebView == null) {
            return;
        }
        String url = resourcePath.startsWith("www/")
                ? "file://" + getActivity().getFilesDir().getPath() + "/" + resourcePath
                : resourcePath;
        cordovaWebView.loadUrlIntoView(url, true);
    }

    @Override
    protected UpdateProgressbar getProgressBar(String menuId) {
        return progressbar;
    }

    @Override
    protected RelativeLayout getRltContinueBtn(String menuId) {
        return rltContinue;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cordovaWebView != null) {
            cordovaWebView.handleResume(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cordovaWebView != null) {
            cordovaWebView.handlePause(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cordovaWebView != null) {
            cordovaWebView.handleDestroy();
        }
    }
}
