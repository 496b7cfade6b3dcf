/*
 * Pages a channel's messages from the server into a RecyclerView with a pull-down refresh. The
 * refresh gesture loads the next older page, not newer messages. page counts the pages loaded, and
 * the server is asked for page + 1. The first page clears the channel's unread count and scrolls
 * to the newest message. Later pages keep the view on the message that was at the top. Load-more
 * is off; refresh stays on while the server reports more rows.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.ChannelMessageRecyclerAdapter;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.ChannelBean;
import com.zennomex.hrms.bean.ChannelMessageDetailBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.database.ChannelDateBaseUtils;
import com.zennomex.hrms.fragment.InformationFragment;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.presenter.ILayoutClickListener;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel's messages as cards, oldest at the top; pulling down loads the next older page.
 */
public class ChannelMessageDetailActivity extends BaseSwipeActivity implements ILayoutClickListener {
    /**
     * Rows per request; also the page size sent to the server.
     */
    private static final int PAGE_SIZE = 10;

    /** True while the screen is open; the messages page then skips its channel refresh. */
    public static boolean hasEnterDetailActivity = false;

    private ChannelBean channel;
    private final ArrayList<ChannelMessageDetailBean> messages = new ArrayList<>();
    private ChannelMessageRecyclerAdapter adapter;
    private RecyclerView rvMessages;
    private SmartRefreshLayout refreshLayout;
    private EmptyView emptyView;
    /**
     * Number of pages loaded so far. It moves forward only after a successful reply, so a failed
     * request is retried for the same page.
     */
    private int page = 0;

    public static void actionStart(Activity activity, ChannelBean channel) {
        Intent intent = new Intent(activity, ChannelMessageDetailActivity.class);
        intent.putExtra("channel", channel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_message_detail);
        setStatusBar(true);
        hasEnterDetailActivity = true;
        channel = getIntent().getParcelableExtra("channel");
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(channel.getChannelName());
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        rvMessages = (RecyclerView) findViewById(R.id.rv_messages);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChannelMessageRecyclerAdapter(this, messages, this);
        rvMessages.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Load-more is off; older pages come only through the pull-down refresh.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadPage();
            }
        });
        loadPage();
    }

    private void loadPage() {
        // For example, page 0 asks for server page 1 with 10 rows, and page 1 asks for page 2.
        String url = String.format(Constants.URL_QUERY_CHANNEL_MESSAGE_DETIAL, channel.getChannelId(), page + 1, PAGE_SIZE);
        OkHttpClientManager.getAsyn(new HttpInfoBean(url, "GET", SharedPreferenceUtils.getToken(), ""),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The spinner is stopped on both paths; the error path leaves page
                        // unchanged.
                        refreshLayout.finishRefresh();
                        Toast.makeText(getApplicationContext(), R.string.check_nerwork_status, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        refreshLayout.finishRefresh();
                        onPage(response);
                    }
                });
    }

    private void onPage(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            // A failed reply, or one without a rows array, shows the server's message and leaves
            // page and the list unchanged.
            if (!reply.optBoolean("success") || reply.optJSONArray("rows") == null) {
                Toast.makeText(this, reply.optString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<ChannelMessageDetailBean> rows = new Gson().fromJson(reply.getJSONArray("rows").toString(),
                    new TypeToken<ArrayList<ChannelMessageDetailBean>>() {
                    }.getType());
            // New rows are appended and the adapter's updateSort puts the list in display order.
            messages.addAll(rows);
            adapter.updateSort();
            // The post-increment means the first successful page takes this branch, and every
            // later page takes the other.
            if (page++ == 0) {
                ChannelDateBaseUtils.updateChannelUnReadCountByChannelId(channel.getChannelId());
                if (!messages.isEmpty()) {
                    rvMessages.scrollToPosition(messages.size() - 1);
                }
            } else {
                // With the older rows placed at the top, the message that was first is now at
                // index rows.size(). For 10 shown plus 10 new, that is min(10, 19) = 10.
                rvMessages.scrollToPosition(Math.min(rows.size(), messages.size() - 1));
            }
            // Refresh stays enabled while a page brings rows and fewer than "total" are loaded.
            // With total 25, pages of 10, 10 and 5 give 10, 20 and 25 loaded, and then refresh
            // turns off.
            refreshLayout.setEnableRefresh(!rows.isEmpty() && messages.size() < reply.optInt("total"));
            emptyView.showIfEmpty(messages.isEmpty());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickItem(int position) {
        ChannelMessageDetailBean bean = messages.get(position);
        // Only messages with a redirect URL open a page; other taps do nothing.
        if (!StringUtils.isEmpty(bean.getRedirectUrl())) {
            BaseOpenNetViewActivity.startActivity(this, bean.getRedirectUrl(), bean.getPushListTitle(), "N");
        }
    }

    @Override
    public void longClickItem(int position) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasEnterDetailActivity = false;
        // Runs after super.onDestroy; it clears the open flag and sets
        // InformationFragment.NEED_RELOAD to TYPE_SYSTEM.
        InformationFragment.NEED_RELOAD = InformationFragment.TYPE_SYSTEM;
    }
}
