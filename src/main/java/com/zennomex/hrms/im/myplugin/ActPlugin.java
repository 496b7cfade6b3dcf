/*
 * Adds an activity entry to the chat input's plugin panel; tapping it opens the activity web page
 * for the current group in the in-app web view. onClick builds the page address with getUrlAct,
 * appends the group id taken from the hosting ConversationActivity and launches the page.
 * getUrlAct is static, so it needs no plugin instance.
 */
package com.zennomex.hrms.im.myplugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.ConversationActivity;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class ActPlugin implements IPluginModule {

    private final String TAG = "ActPlugin";
    private static final String URL_ACT = "/active/index.html";
    /**
     * Its %s is left for a later String.format to fill with a detail id.
     */
    public static final String URL_ACT_DETAIL = "/active/index.html?detailId=%s#/main/detail";
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.plugin_act);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.act);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        String url = ActPlugin.getUrlAct(URL_ACT);
        // No page opens while the fragment is detached; the host is cast to ConversationActivity,
        // so any other host type throws.
        if(currentFragment.getActivity() != null){
            String groupId = ((ConversationActivity) currentFragment.getActivity()).getGroupId();
            // The group id is appended as is, without encoding, after the fully formatted address.
            url = url + "?groupId=" + groupId;
            LogUtils.e(TAG,url);
            BaseOpenNetViewActivity.startActivity(currentFragment.getActivity(), url, Utils.getString(R.string.act), "Y");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static String getUrlAct(String action){
        String groupUrl = OkHttpClientManager.getBaseUrl() + Constants.URL_NET_APP;
        String redirectUri = Utils.getPreFromBaseUrl() + action;
        // The base address joined with URL_NET_APP must hold one %s, which receives the prefixed
        // action; a %s inside the action stays literal because format arguments are not re-parsed.
        return String.format(groupUrl, redirectUri);
    }
}
