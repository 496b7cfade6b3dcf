/*
 * Supplies the vote entry of the chat plugin panel and the address builder that both vote message
 * providers use for their detail links. onClick opens the group's vote page with the hosting
 * conversation's group id appended. getUrlVote is static, so message rows can call it without a
 * plugin instance.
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

/**
 * 文件简介：IMKIT自带插件二次开发，规定模板样式，自定义投票功能
 */
public class VotePlugin implements IPluginModule {
    private static final String TAG = "VotePlugin";
    private static final String URL_VOTE = "/vote/index.html";
    /**
     * The message providers pass this to getUrlVote and then fill its %s with an encoded vote id.
     */
    public static final String URL_VOTE_DETAIL = "/vote/index.html?detailId=%s#/main/detail";

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.plugin_vote);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.vote);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        String url = getUrlVote(URL_VOTE);
        // Requires the fragment to be attached to a ConversationActivity; when it is detached,
        // nothing opens.
        if(currentFragment.getActivity() != null){
            String groupId = ((ConversationActivity) currentFragment.getActivity()).getGroupId();
            url = url + "?groupId=" + groupId;
            BaseOpenNetViewActivity.startActivity(currentFragment.getActivity(), url, Utils.getString(R.string.vote), "Y");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static String getUrlVote(String action){
        String groupUrl = OkHttpClientManager.getBaseUrl() + Constants.URL_NET_APP;
        String redirectUri = Utils.getPreFromBaseUrl() + action;
        // The template is expected to hold one %s for the redirect; a %s inside the action, as in
        // URL_VOTE_DETAIL, comes through unchanged.
        String url = String.format(groupUrl, redirectUri);
        // Logs the redirect path, not the finished address.
        LogUtils.e(TAG,redirectUri);
        return url;
    }
}
