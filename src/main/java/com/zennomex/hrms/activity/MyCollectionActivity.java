/*
 * Lists the user's collected messages from a paged POST endpoint into a ListView, with a
 * SmartRefreshLayout driving reload and next-page requests. A separate GET fills a map from
 * message type code to display name, and the adapter uses it to label each row. mList is the one
 * store shared by the adapter, the paging code and the removal code. A long press confirms in a
 * dialog, then posts the message with isCollect "N" and drops the row locally once the server
 * reports success. Every reply passes through rows(), which turns a failed or unparsable reply
 * into null.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;
import com.zennomex.hrms.view.TipDialog;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's collected messages, newest first, a page at a time: pull down reloads, pull up loads
 * the next page, a long press removes a message from the collection.
 */
public class MyCollectionActivity extends BaseSwipeActivity {
    /**
     * Page size sent to the server, and also the test for whether another page may exist.
     */
    private static final int PAGE_SIZE = 10;

    private final ArrayList<JSONObject> mList = new ArrayList<>();
    /**
     * Type code to display name, filled once by loadTypes. A type missing from the map is shown as
     * its raw code.
     */
    private final HashMap<String, String> mTypeNames = new HashMap<>();
    private CommonAdapter<JSONObject> mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private EmptyView mEmptyView;
    /**
     * The last page that loaded successfully. It is only advanced in onResponse, so a failed
     * load-more retries the same page.
     */
    private int mPage;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MyCollectionActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_my_collection);
        setStatusBar(true);
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getString(R.string.main_me_collection));
        mEmptyView = (EmptyView) findViewById(R.id.ev_empty);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setPrimaryColorsId(R.color.main_color);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down always restarts at page 1, and that load clears the list once its
                // reply arrives.
                loadPage(1);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Asks for the page after the last successful one, e.g. page 3 after pages 1 and
                // 2.
                loadPage(mPage + 1);
            }
        });
        mAdapter = new CommonAdapter<JSONObject>(this, mList, R.layout.item_my_collection) {
            @Override
            public void convert(ViewHolder helper, JSONObject item, int position) {
                String type = item.optString("msgType");
                // If the type names have not arrived yet, the raw msgType is shown. loadTypes
                // refreshes the list when they do.
                helper.setTextView(R.id.txt_type, mTypeNames.containsKey(type) ? mTypeNames.get(type) : type)
                        .setTextView(R.id.txt_date, item.optString("collectDate"))
                        .setTextView(R.id.txt_title, item.optString("title"))
                        .setTextView(R.id.txt_content, item.optString("content"));
            }
        };
        ListView listView = (ListView) findViewById(R.id.lsv_collection);
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly, which holds because the adapter is built on
                // the same list.
                confirmCancel(mList.get(position));
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
        // Both requests start together and may return in either order. Rows drawn before the names
        // arrive are relabelled by loadTypes.
        loadTypes();
        loadPage(1);
    }

    private void loadTypes() {
        OkHttpClientManager.getAsyn(new HttpInfoBean(Constants.URL_GET_SELECT_MSG_TYPE, "GET", SharedPreferenceUtils.getToken(), ""),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONArray rows = rows(response);
                        // A null row array (a failed or unparsable reply) skips the loop, so the
                        // map stays empty and the codes show as they are.
                        for (int i = 0; rows != null && i < rows.length(); i++) {
                            JSONObject row = rows.optJSONObject(i);
                            mTypeNames.put(row.optString("msgType"), row.optString("msgTypeName"));
                        }
                        // Redraws rows that may already be showing raw type codes.
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void loadPage(final int page) {
        // Page and size are filled into the URL format, e.g. page 2 with size 10. The body is an
        // empty JSON object.
        String url = String.format(Constants.URL_POST_SELECT_MY_COLLECT_MSG, page, PAGE_SIZE);
        OkHttpClientManager.postAsyn(new HttpInfoBean(url, "POST", SharedPreferenceUtils.getToken(), "{}"),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MyCollectionActivity.this, R.string.apps_load_fail, Toast.LENGTH_SHORT).show();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONArray rows = rows(response);
                        if (rows == null) {
                            // A reply without success or rows is handled like a network error: a
                            // toast, and both refresh states are ended.
                            onError(null, null);
                            return;
                        }
                        if (page == 1) {
                            // The list is cleared only when page 1's reply arrives, so the old
                            // rows stay visible during a pull-down.
                            mList.clear();
                        }
                        for (int i = 0; i < rows.length(); i++) {
                            mList.add(rows.optJSONObject(i));
                        }
                        // Recorded only after the rows are appended, so mPage always matches what
                        // the list holds.
                        mPage = page;
                        // A full page of 10 rows leaves load-more on. A short page, e.g. 7 rows or
                        // 0, turns it off as the end of the list.
                        mRefreshLayout.setEnableLoadmore(rows.length() == PAGE_SIZE);
                        mRefreshLayout.finishRefresh();
                        // Both calls run whichever gesture started the load, so neither indicator
                        // stays spinning.
                        mRefreshLayout.finishLoadmore();
                        showList();
                    }
                });
    }

    private void confirmCancel(final JSONObject item) {
        new TipDialog.Builder(this)
                .setTitle(getString(R.string.tip))
                .setContent(getString(R.string.apps_collection_cancel))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelCollect(item);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    private void cancelCollect(final JSONObject item) {
        JSONObject body = new JSONObject();
        try {
            // The request reuses the message's own id and type. isCollect "N" asks the server to
            // remove the message from the collection.
            body.put("messageId", item.optString("messageId"));
            body.put("msgType", item.optString("msgType"));
            body.put("isCollect", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.COLLECT_MSG, "POST", SharedPreferenceUtils.getToken(), body.toString()),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(MyCollectionActivity.this, R.string.apps_load_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Success is judged by rows(), so the reply must have success true and
                        // carry a rows array.
                        if (rows(response) == null) {
                            onError(null, null);
                            return;
                        }
                        // Removes the object that was long-pressed, so the row disappears without
                        // reloading the page.
                        mList.remove(item);
                        showList();
                        Toast.makeText(MyCollectionActivity.this, R.string.apps_collection_canceled, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showList() {
        mAdapter.notifyDataSetChanged();
        // The empty view follows the list after every change, including removal of the last item.
        mEmptyView.showIfEmpty(mList.isEmpty());
    }

    /** The rows of a successful reply, or null. */
    private static JSONArray rows(String response) {
        try {
            JSONObject o = new JSONObject(response);
            // Returns null when success is false or missing, when rows is absent, and, through the
            // catch, when the text is not JSON.
            return o.optBoolean("success") ? o.optJSONArray("rows") : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
