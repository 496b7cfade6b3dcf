/*
 * Shows one message group as a pull-to-refresh list and, when the server links the group to an app
 * menu, a banner that opens or updates that app. onCreate binds views, registers a receiver for
 * "updateAppListFinish", loads the local menu map and reads the group from the intent, then calls
 * initData. initData pages messages from MsgApi and, as a separate request, fetches the group's
 * menu over HTTP. Each pull-to-refresh raises index and calls initData again, which puts the older
 * page on top. A row tap opens the detail page at once; if the organization has no stored account
 * number, it first shows a progress dialog and broadcasts "updateAppList", and the receiver later
 * dismisses the dialog and opens the remembered row.
 */
package com.zennomex.hrms.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseAppActivity;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.InformationBean;
import com.zennomex.hrms.bean.InformationDetailBean;
import com.zennomex.hrms.bean.InformationDetailBiz;
import com.zennomex.hrms.bean.PushBean;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.database.MsgApi;
import com.zennomex.hrms.fragment.InformationFragment;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.DeviceUtil;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StatusBarUtil;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.LineUpdateProgressbar;
import com.zennomex.hrms.view.TipDialog;
import com.zennomex.hrms.view.UpdateProgressbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心界面
 */
public class InformationCenterActivity extends BaseAppActivity implements SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = InformationCenterActivity.class.getName();
    @BindView(R.id.id_information_center_listview)
    ListView mListView;
    private CommonAdapter<InformationDetailBean> adapter;
    /**
     * Backing list of the adapter, shown top to bottom; initData reverses each loaded page and
     * inserts it at index 0, so every later page appears above the rows already loaded.
     */
    private ArrayList<InformationDetailBean> mDataList = new ArrayList<>();
    /**
     * Menu records keyed by menu id. They come from the initLocalMenuInfor callback and are
     * replaced by the map onSuccess receives from queryAll; both doOpenNativePage overloads read
     * them for a fallback local path.
     */
    private HashMap<String, ApplicationBean> mLocalMenuInfor = new HashMap<>();
    /**
     * Group taken from the intent's "informationClass" extra. readIntent must run before
     * setAdapter, initData and the title setup, because all of them read its organization id or
     * group code.
     */
    private InformationBean informationBean;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    private InformationDetailBiz informationDetailBiz;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refreshLayout;
    /**
     * Page counter sent to getMsgsByGroupCode. It is 0 on the first load, and each onRefresh
     * raises it; the value also decides where initData scrolls.
     */
    private int index = 0;
    //决定需不需要显示我们应用
    @BindView(R.id.rlt_application)
    RelativeLayout rltApplication;
    //用于显示消息对应的应用
    private ApplicationBean applicationBean;
    //应用跟新条
    @BindView(R.id.updateProgressbar)
    LineUpdateProgressbar updateProgressbar;
    @BindView(R.id.txt_application_title)
    TextView txtApplicationTitle;
    @BindView(R.id.rlt_continue)
    RelativeLayout rltContinue;
    /**
     * Row remembered by showProgress so that the receiver-driven dismissal can open it; a call
     * with -1 keeps the stored value.
     */
    private int position;
    private ProgressDialog mProgressDialog;
    /**
     * Progress dialog for the account-refresh path; AppListFinishReceiver acts only while this is
     * non-null and showing.
     */
    private ProgressDialog dialog;
    private AppListFinishReceiver appListFinishReceiver;
    //状态栏
    private View mStatusBarView;
    //状态栏布局
    private LinearLayout.LayoutParams mStatusBarViewLp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
        setContentView(R.layout.layout_aty_information_center);
        setStatusBar(false);
        mStatusBarView = findViewById(R.id.id_statusbar_view);
        // Below Android M, and only on devices that are neither MIUI nor Flyme, the status-bar
        // spacer gets a drawable; otherwise it gets a flat color. Its height is then set to the
        // device status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !DeviceUtil.isMiui() && !DeviceUtil.isFlyme()) {
            mStatusBarView.setBackground(Utils.getDrawable(R.drawable.information_statusbar_bg));
        } else {
            mStatusBarView.setBackgroundColor(Utils.getColor(R.color.main_ry_color));
        }
        mStatusBarViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.getStatusBarHeight(Utils.getContext()));
        mStatusBarView.setLayoutParams(mStatusBarViewLp);
        informationDetailBiz = new InformationDetailBiz();
        // The @BindView fields stay null until this call, so every step below that touches views
        // must come after it.
        ButterKnife.bind(this);
        //初始化广播
        appListFinishReceiver = new AppListFinishReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        //应用列表数据加载完成
        intentFilter.addAction("updateAppListFinish");
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(appListFinishReceiver, intentFilter);
        // Order matters: setAdapter must create the adapter before initData, because the message
        // callback calls adapter.notifyDataSetChanged.
        initLocalMenuInfor();
        readIntent();
        setAdapter();
        initData();
        initEvent();
        txtTitle.setText(informationBean.getMessageGroupName());
        refreshLayout.setColorSchemeColors(Utils.getColor(R.color.calendar_text_highlighted));
        // Marks every message of the group as read on open and sets
        // InformationFragment.NEED_RELOAD to TYPE_SYSTEM.
        MsgApi.getInstance().setMsgReadByGroupCode(informationBean.getOrganizationId(), informationBean.getMessageGroupCode());
        InformationFragment.NEED_RELOAD = InformationFragment.TYPE_SYSTEM;
    }

    /**
     * With isShow true, opens a "please wait" dialog and stores the row if position >= 0. With
     * false, it opens the stored row only if the dialog was still showing, so a repeated dismissal
     * opens nothing. Example: tapping row 3 with no account calls showProgress(true, 3); the
     * receiver then calls showProgress(false, -1), which keeps 3 and opens mDataList.get(3).
     */
    private void showProgress(boolean isShow, int position) {
        if (position >= 0) {
            this.position = position;
        }
        if (isShow) {
            dialog = ProgressDialog.show(this, "", "请稍后...");
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                openPage(mDataList.get(this.position));
            }
            dialog = null;
        }
    }

    private void readIntent() {
        informationBean = getIntent().getParcelableExtra("informationClass");
    }


    /**
     * 打开应用/跟新应用
     */
    @OnClick(R.id.rlt_application)
    void onApplicationClick() {
        // Sends the group's organization id as org_id for doOpenNativePage to forward.
        // applicationBean is set only in the initData menu callback, which is also the only place
        // that makes this banner visible.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("org_id", informationBean.getOrganizationId());
            openOrDownloadPage(applicationBean, updateProgressbar, rltContinue, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens an installed local menu in BaseOpenNativeActivity. It first checks
     * files/www/<menuId>/<menuLocalPath>; if that is missing, it tries the path stored in
     * mLocalMenuInfor. If that is missing too, it removes the menu from the map and the database
     * and opens nothing. Example: menu "m1" with path "index.html" checks
     * <files>/www/m1/index.html and sends target_url "www/m1/index.html".
     */
    @Override
    protected void doOpenNativePage(ApplicationBean applicationBean, JSONObject jsonObject) {
        String orgId = "";
        if (jsonObject != null) {
            orgId = jsonObject.optString("org_id", "");
        }
        String menuLocalPath = String.format("%s/%s", applicationBean.getMenuId(), applicationBean.getMenuLocalPath());
        String targetPath = String.format("%s/www/%s", getFilesDir().getPath(), menuLocalPath);
        boolean isExist = Utils.isFileExist(targetPath);
        if (!isExist) {
            if (mLocalMenuInfor.get(applicationBean.getMenuId()) == null) {
                // With no stored record for this menu, the path becomes this fixed literal, and
                // the existence check below decides the outcome.
                menuLocalPath = "aaaadsa";
            } else {
                menuLocalPath = mLocalMenuInfor.get(applicationBean.getMenuId()).getMenuLocalPath();
            }
            if (!Utils.isFileExist(getFilesDir().getPath() + "/www/" + menuLocalPath)) {
                mLocalMenuInfor.remove(applicationBean.getMenuId());
                HotpatchDataBaseUtils.delete(applicationBean);
                return;
            }
        }
        // Launches only while the database still lists the menu. It records a click and saves the
        // menu id and name to preferences first. target_url is relative to the files dir, and
        // target_path is the menu's absolute folder.
        if (HotpatchDataBaseUtils.isMenuExist(applicationBean)) {
            menuClickStatistics(applicationBean.getMenuId());
            Intent menuIntent = new Intent(this, BaseOpenNativeActivity.class);
            menuIntent.putExtra("target_url", "www/" + menuLocalPath);
            menuIntent.putExtra("hide_toolbar", applicationBean.getIsCoverNavBar());
            if (jsonObject != null) {
                menuIntent.putExtra("org_id", orgId);
            }
            menuIntent.putExtra("title", applicationBean.getMenuName());
            menuIntent.putExtra("target_path", getFilesDir().getAbsolutePath().concat("/www/").concat(applicationBean.getMenuId()));
            SharedPreferenceUtils.setMenuId(applicationBean.getMenuId());
            SharedPreferenceUtils.setMenuName(applicationBean.getMenuName());
            startActivity(menuIntent);
        }
    }

    private void setAdapter() {
        adapter = new CommonAdapter<InformationDetailBean>(Utils.getContext(), mDataList, R.layout.layout_information_center_listview_item) {
            @Override
            public void convert(ViewHolder helper, InformationDetailBean item, int pos) {
                // A creation date containing the new-message marker makes this a divider row: only
                // the date text is set, to the marker itself, and the bordered body is hidden.
                if (mDataList.get(pos).getCreationDate().contains("以下为新消息")) {
                    helper.setTextView(R.id.id_information_item_data, mDataList.get(pos).getCreationDate());
                    helper.setViewVisibility(R.id.rlt_border, View.GONE);
                } else {
                    helper.setViewVisibility(R.id.rlt_border, View.VISIBLE);
                    String date = mDataList.get(pos).getCreationDate();
                    // The date is parsed as yyyy-MM-dd HH:mm:ss into a date part and a time part.
                    // The header shows both, and txt_date shows only the date part.
                    String time = Utils.getMyTime(date, "yyyy-MM-dd HH:mm:ss");
                    final String des = Utils.getDate(date, "yyyy-MM-dd HH:mm:ss");
                    Log.d("hellodev", "des:" + date);
                    helper.setTextView(R.id.id_information_item_data, des + "  " + time);
                    helper.setTextView(R.id.txt_date, des);
                    helper.setTextView(R.id.id_information_item_title, item.getPushListTitle());
                    helper.setTextView(R.id.id_information_item_cotent, item.getPushListContent());
                    // Extras are parsed only when the push has content. Bad JSON is logged and the
                    // three order fields stay empty for this row.
                    helper.setTextView(R.id.information_center_item_tv_order_num_value, "");
                    // This clearing is needed because ListView reuses row views; without it, a
                    // recycled row would keep another message's order values.
                    helper.setTextView(R.id.information_center_item_tv_get_date_value, "");
                    helper.setTextView(R.id.information_center_item_tv_order_type_value, "");
                    if(!StringUtils.isEmpty(item.getPushListContent())) {
                        try {
                            // The JSON is read from the extras, not from the content tested above.
                            // A missing key gives an empty string through optString, and any
                            // exception leaves the cleared fields.
                            JSONObject content = new JSONObject(item.getExtrasParams().getExtras());
                            //订单号
                            helper.setTextView(R.id.information_center_item_tv_order_num_value, content.optString("vin"));
                            //提取时间
                            helper.setTextView(R.id.information_center_item_tv_get_date_value, content.optString("date"));
                            //订单类型
                            helper.setTextView(R.id.information_center_item_tv_order_type_value, content.optString("type"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        mListView.setAdapter(adapter);
    }

    private void initEvent() {
        refreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 该组织没有账号时先刷新应用列表
                if (StringUtils.isEmpty(SharedPreferenceUtils.getAccountNumberByOrgId(informationBean.getOrganizationId()))) {
                    // The tapped row is stored for later. The broadcast is limited to this app's
                    // package, and AppListFinishReceiver completes the open when
                    // "updateAppListFinish" arrives.
                    showProgress(true, position);
                    Intent intent = new Intent();
                    intent.setAction("updateAppList");
                    intent.setPackage(Utils.getContext().getPackageName());
                    Utils.getContext().sendBroadcast(intent);
                } else {
                    openPage(mDataList.get(position));
                    // Result code 1000 is set only on this direct path, not after the broadcast
                    // path opens the row.
                    setResult(1000);
                }
            }
        });
    }

    /**
     * Opens InformationCenterDetailActivity when the push bean's menu type is "LOCAL", "ONLINE" or
     * empty. A null bean, a null type or any other type opens nothing.
     */
    private void openPage(InformationDetailBean detailBean) {
        PushBean pushBean = detailBean.getPushBean();
        if (pushBean != null) {
            if (pushBean.getMenuType() != null) {
                if (pushBean.getMenuType().equals("LOCAL")) {
                    InformationCenterDetailActivity.startActivity(this, detailBean);
                } else if (pushBean.getMenuType().equals("ONLINE")) {
                    InformationCenterDetailActivity.startActivity(this, detailBean);
                } else if (pushBean.getMenuType().isEmpty()) {
                    InformationCenterDetailActivity.startActivity(this, detailBean);
                }
            }
        }
    }

    /**
     * Replaces the map with the one queryAll passes to the callback; until the callback runs, the
     * field keeps its initial empty map.
     */
    private void initLocalMenuInfor() {
        HotpatchDataBaseUtils.queryAll(new HotpatchDataBaseUtils.IqueryallCallBack() {
            @Override
            public void success(HashMap<String, ApplicationBean> mMenuInfors) {
                mLocalMenuInfor = mMenuInfors;
            }
        });
    }


    /**
     * Uses the same two-step path lookup as the ApplicationBean overload, but a missing app shows
     * an install prompt naming the menu instead of deleting records. The intent also carries the
     * push extras and the group's org id. FLAG_ACTIVITY_NEW_TASK lets it start from a context that
     * is not an activity.
     */
    private void doOpenNativePage(PushBean pushBean, Context context) {
        String menuLocalPath = String.format("%s/%s", pushBean.getMenuId(), pushBean.getMenuLocalPath());
        String targetPath = String.format("%s/www/%s", context.getFilesDir().getPath(), menuLocalPath);
        boolean isExist = Utils.isFileExist(targetPath);
        if (!isExist) {
            if (mLocalMenuInfor.get(pushBean.getMenuId()) == null) {
                menuLocalPath = "aaaadsa";
            } else {
                menuLocalPath = mLocalMenuInfor.get(pushBean.getMenuId()).getMenuLocalPath();
            }
            if (!Utils.isFileExist(context.getFilesDir().getPath() + "/www/" + menuLocalPath)) {
                String message = String.format("您需要安装 %s 这个应用后才能打开该消息", pushBean.getMenuName());
                showDialog(message);
                return;
            }
        }
        Intent menuIntent = new Intent(Utils.getContext(), BaseOpenNativeActivity.class);
        menuIntent.putExtra("target_url", "www/" + menuLocalPath);
        menuIntent.putExtra("hide_toolbar", pushBean.getIsCoverNavBar());
        menuIntent.putExtra("title", pushBean.getMenuName());
        menuIntent.putExtra("org_id", informationBean.getOrganizationId());
        menuIntent.putExtra("target_path", context.getFilesDir().getAbsolutePath().concat("/www/").concat(pushBean.getMenuId()));
        menuIntent.putExtra("PUSHEXTRA", pushBean.getExtras());
        Log.d(TAG, "pushBean: " + pushBean.toString());
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(menuIntent);
    }

    /**
     * Opens the push's remote menu resource in BaseOpenNetViewActivity, passing extras and menu
     * type; an empty resource opens nothing.
     */
    private void doOpenOnlinePage(PushBean pushBean, Context context) {
        if (!StringUtils.isEmpty(pushBean.getMenuResource())) {
            Intent menuIntent = new Intent(context, BaseOpenNetViewActivity.class);
            menuIntent.putExtra("target_url", pushBean.getMenuResource());
            menuIntent.putExtra("hide_toolbar", pushBean.getIsCoverNavBar());
            menuIntent.putExtra("org_id", informationBean.getOrganizationId());
            menuIntent.putExtra("title", pushBean.getMenuName());
            menuIntent.putExtra("PUSHEXTRA", pushBean.getExtras());
            menuIntent.putExtra("menu_type", pushBean.getMenuType());
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(menuIntent);
        }
    }

    /**
     * One-button tip dialog, used for the install prompt; the button only dismisses it.
     */
    private void showDialog(String menssage) {
        TipDialog.Builder builder = new TipDialog.Builder(this);
        builder.setTitle("提示").setContent(menssage).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final TipDialog dialog = builder.create();
        dialog.show();
    }

    //应用打开时需要的更新条
    @Override
    protected UpdateProgressbar getProgressBar(String menuId) {
        // Every menu id gets the same bar, because the screen shows a single banner app, the first
        // menu from the group query.
        return updateProgressbar;
    }

    //应用的打开跟新按钮
    @Override
    protected RelativeLayout getRltContinueBtn(String menuId) {
        // Same single banner button, whatever the menu id.
        return rltContinue;
    }


    /**
     * 获取对应的应用
     */
    @Override
    protected void onSuccess(ArrayList<ApplicationBean> applicationBeans) {
        // Refreshes the menu map from the return of queryAll(null) before opening the first
        // returned app. A null or empty list opens nothing.
        mLocalMenuInfor = HotpatchDataBaseUtils.queryAll(null);
        if (applicationBeans != null && applicationBeans.size() > 0) {
            openOrDownloadPage(applicationBeans.get(0), updateProgressbar, rltContinue, null);
        }
    }

    private void initData() {
        // lineId is the id of the topmost row loaded so far, or null on the first load. It is sent
        // with index and the constant 4 to fetch the next older page.
        String lineId = null;
        if (mDataList.size() > 0) {
            lineId = mDataList.get(0).getMessageLineId();
        }
        MsgApi.getInstance().getMsgsByGroupCode(informationBean.getOrganizationId(), informationBean.getMessageGroupCode(),
                lineId, 4, index, new MsgApi.CallBack<ArrayList<InformationDetailBean>>() {
                    //这里显示消息的结果
                    @Override
                    public void onResult(ArrayList<InformationDetailBean> result) {
                        // On the first load the list scrolls to the new-message divider. On later
                        // pages it scrolls to the last inserted row, just above the previous top
                        // row, so the view stays in place; for example, 5 new rows select position
                        // 4.
                        Collections.reverse(result);
                        mDataList.addAll(0, result);
                        adapter.notifyDataSetChanged();
                        //初次设置listview的位置
                        if (index == 0) {
                            mListView.setSelection(getUnreadIndex(result));
                        }
                        if (index != 0 && result.size() > 0) {
                            mListView.setSelection(result.size() - 1);
                        }
                        // Stops the refresh spinner; a page with zero rows also shows the
                        // no-more-records toast.
                        setRefreshGone(result.size());
                    }
                });
        //查询消息组对应的菜单
        String url = String.format("i/api/messageGroup/queryMenuByGroup?code=%s&organizationId=%s", informationBean.getMessageGroupCode()
                , informationBean.getOrganizationId());
        //请求对象的封装信息
        HttpInfoBean httpInfoBean = new HttpInfoBean(url, "GET", SharedPreferenceUtils.getToken(), "");
        //下面这个是回调结果!这里请求数据
        OkHttpClientManager.getAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
            // This menu query runs separately from the message load. A failure is only logged, and
            // the banner is not made visible.
            @Override
            public void onError(Call call, Exception e) {
                Log.d(TAG, "ERRORdev" + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    //对于消息数据的json内容,取出rows属性
                    JSONArray jsonArray = object.getJSONArray("rows");
                    ApplicationBeanBiz biz = new ApplicationBeanBiz();
                    ArrayList<ApplicationBean> beanArrayList = biz.getAppList(jsonArray);
                    // Only the first menu in "rows" is used. setApplicationBean hands it to the
                    // base class for open and update handling, then the banner shows its name. A
                    // missing "rows" throws JSONException, which is printed, and the banner is
                    // left unchanged.
                    if (beanArrayList != null && beanArrayList.size() > 0) {
                        applicationBean = beanArrayList.get(0);
                        //设置应用跟新岑的后台请求数据
                        setApplicationBean(applicationBean);
                        txtApplicationTitle.setText(applicationBean.getMenuName());
                        rltApplication.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the position of the first divider in the page, or the page size if there is none;
     * for example, 4 rows without a divider give 4. The position is valid in the list because on
     * the first load the list was empty before the page was inserted.
     */
    private int getUnreadIndex(ArrayList<InformationDetailBean> informationBeen) {
        int index = 0;
        for (index = 0; index < informationBeen.size(); index++) {
            if (informationBeen.get(index).getCreationDate().contains("以下为新消息")) {
                break;
            }
        }
        return index;
    }

    private void setRefreshGone(final int size) {
        // Posted 300 ms later on the main looper, so the spinner and toast are always handled on
        // the UI thread.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (size == 0) {
                    Toast.makeText(getApplicationContext(), "无更多记录", Toast.LENGTH_SHORT).show();
                }
            }
        }, 300);
    }

    @OnClick(R.id.id_information_center_ivback)
    public void back() {
        finish();
    }

    @Override
    public void onRefresh() {
        // Each swipe asks for the next older page; nothing in the shown code resets index.
        index++;
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so no receiver stays registered after the
        // activity is destroyed.
        if (appListFinishReceiver != null) {
            unregisterReceiver(appListFinishReceiver);
        }
    }

    /**
     * Reacts to "updateAppListFinish" only while the tap's progress dialog is showing. Passing -1
     * keeps the remembered row, which showProgress then opens.
     */
    public class AppListFinishReceiver extends BroadcastReceiver {

        private WeakReference<Context> context;

        public AppListFinishReceiver(Context context) {
            this.context = new WeakReference<Context>(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialog != null && dialog.isShowing()) {
                showProgress(false, -1);
            }
        }
    }

}
