/*
 * Searches a combined list of applications by menu name, then opens or downloads the chosen one.
 * The intent's common and category lists are merged into mDataList. A text watcher on the search
 * box fills mSearchResult with case-insensitive matches and passes the matched text to
 * AppSearchAdapter. Tapping a result opens an ONLINE item in a web activity. For a native item,
 * the tap looks for its files under the app's www directory, falls back to paths in the local menu
 * map, and offers a download dialog when neither exists. Each opened item is reported to the usage
 * endpoint.
 */
package com.zennomex.hrms.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.AppSearchAdapter;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.download.DownloadService;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.TipDialog;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSearchActivity extends BaseSwipeActivity {

    /**
     * Every searchable item from both intent lists; it is filled once in parseIntent and only read
     * afterwards.
     */
    ArrayList<ApplicationBean> mDataList;
    @BindView(R.id.id_app_seach_edit)
    EditText mEdit;
    @BindView(R.id.id_app_search_delete)
    ImageView mImgDelete;
    @BindView(R.id.id_app_seach_listview)
    ListView mListview;
    @BindView(R.id.id_app_search_cancel)
    TextView mTvCancel;

    private TextWatcher mTextWatcher;
    /**
     * Matches for the current query. The adapter is built on this same list, so changing it and
     * then notifying the adapter refreshes the screen.
     */
    private ArrayList<ApplicationBean> mSearchResult;
    private AppSearchAdapter mAdapter;
    private TipDialog mTipDialog;
    /**
     * Local menu records keyed by menu id, filled by HotpatchDataBaseUtils.queryAll; they are read
     * when a native item's files are not at the default path.
     */
    private HashMap<String, ApplicationBean> mLocalMenuInfor = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_app_search);
        // Views must be bound before parseIntent, because it registers the watcher and the adapter
        // on them.
        initLocalMenuInfor();
        ButterKnife.bind(this);
        parseIntent();
    }

    private void initLocalMenuInfor() {
        HotpatchDataBaseUtils.queryAll(new HotpatchDataBaseUtils.IqueryallCallBack() {
            @Override
            public void success(HashMap<String, ApplicationBean> data) {
                // Clearing first makes the map match the query result exactly rather than merging
                // with older entries.
                mLocalMenuInfor.clear();
                mLocalMenuInfor.putAll(data);
            }
        });
    }

    private void parseIntent() {
        ArrayList<ApplicationBean> commomApplication = (ArrayList<ApplicationBean>) getIntent()
                .getSerializableExtra("commomApplication");

        //总应用数据
        ArrayList<ApplicationBean> cateoriesApplicatios = (ArrayList<ApplicationBean>) getIntent()
                .getSerializableExtra("cateoriesApplicatios");


        mDataList = new ArrayList<>();
        mSearchResult = new ArrayList<>();

        //应用分类为常用应用包含的数据，这是一个独立的数据。
        if (commomApplication != null && commomApplication.size() > 0) {//常用应用
            // Common applications are added first, so they come earlier in results. Each source
            // list is emptied after its items are added to mDataList.
            mDataList.addAll(commomApplication);
            commomApplication.clear();
        }

        if (cateoriesApplicatios != null && cateoriesApplicatios.size() > 0) {
            mDataList.addAll(cateoriesApplicatios);
            cateoriesApplicatios.clear();
        }

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change starts from an empty result list, so results never build up across
                // keystrokes.
                mSearchResult.clear();
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    String contentKey = s.toString().trim();

                    // Matching uses the trimmed, lower-cased text, so surrounding spaces are ignored.
                    String key = contentKey.toLowerCase();
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (!TextUtils.isEmpty(mDataList.get(i).getMenuName())) {
                            String lowcontent = mDataList.get(i).getMenuName().toLowerCase();
                            int index = lowcontent.indexOf(key);
                            String content = mDataList.get(i).getMenuName();
                            if (index >= 0) {
                                // When more characters follow the match, contentKey takes the
                                // matched slice from the original name, keeping its casing. For
                                // example, with the name "Leave Apply" and the typed text "le",
                                // index is 0 and 11 - 0 > 2, so contentKey becomes "Le". A match
                                // that ends the name leaves contentKey as typed. Each later
                                // qualifying match overwrites it, so the last one decides what the
                                // adapter receives.
                                if (content.length() - index > key.length()) {
                                    contentKey = content.substring(index, key.length() + index);
                                }
                            }
                            if (lowcontent.contains(key)) {
                                // An item found in both intent lists is added once, as judged by
                                // ApplicationBean equality.
                                if (!mSearchResult.contains(mDataList.get(i))) {
                                    mSearchResult.add(mDataList.get(i));
                                }
                            }
                        }
                    }

                    // The adapter receives the matched text along with the refreshed list.
                    if (mAdapter != null) {
                        mAdapter.update(contentKey);
                    }
                } else {
                    // An empty or all-space query leaves the result list cleared, so this refresh
                    // shows an empty list.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        initEvent();
    }

    private void initEvent() {
        mEdit.addTextChangedListener(mTextWatcher);
        // The adapter shares mSearchResult and starts with an empty key.
        mAdapter = new AppSearchAdapter(mSearchResult, "");
        mListview.setAdapter(mAdapter);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mSearchResult, the same list the adapter displays.
                ApplicationBean application = mSearchResult.get(position);

                // Items without a menu type are ignored on tap.
                if (TextUtils.isEmpty(application.getMenuType())) {
                    return;
                }

                // A positive downloading value or a paused download for this id blocks opening and
                // shows a toast asking the user to wait.
                if (mAdapter.isDownloading(application.getMenuId()) > 0||mAdapter.isDownloadPause(application.getMenuId())) {
                    Toast.makeText(getApplicationContext(), "正在下载，请稍后！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (application.getMenuType().equals("ONLINE")) {
                    doOpenOnlinePage(application);//在线应用
                    return;
                } else {//原生应用
                    // The default location is filesDir/www/<menuId>/<localPath>. For menu id 12
                    // and local path index.html, that is .../www/12/index.html.
                    String postPath = application.getMenuId() + "/" + application.getMenuLocalPath();
                    String path = getFilesDir().getPath() + "/www/" + postPath;
                    boolean isExist = Utils.isFileExist(path);
                    // If the default path is missing, the local record's path is tried directly
                    // under www, without the menu id prefix. With no record, postPath becomes a
                    // fixed string, that check fails, and the download dialog opens instead.
                    if (!isExist) {//本地不存在
                        //从数据库查询是否有对应的本地链接
                        if (mLocalMenuInfor.get(application.getMenuId()) == null) {
                            postPath = "aaaadsa";
                        } else {
                            postPath = mLocalMenuInfor.get(application.getMenuId()).getMenuLocalPath();
                        }
                        if (!Utils.isFileExist(getFilesDir().getPath() + "/www/" + postPath)) {
                            showDialog(application);
                            return;
                        }
                    }

                    //判断数据库是否存在，存在打开，不存在不做任何处理。
                    if(HotpatchDataBaseUtils.isMenuExist(application)){

                        //正常应用直接进入
                        menuClickStatistics(application.getMenuId());

                        // Reached only when HotpatchDataBaseUtils reports the menu as existing;
                        // otherwise the tap does nothing.
                        Intent intent = new Intent(Utils.getContext(), BaseOpenNativeActivity.class);
                        // target_url is relative to www and uses whichever postPath passed the
                        // checks, while target_path is always the menu id directory.
                        intent.putExtra("target_url", "www/" + postPath);
                        intent.putExtra("hide_toolbar", application.getIsCoverNavBar());
                        intent.putExtra("title", application.getMenuName());
                        intent.putExtra("target_path", getFilesDir().getAbsolutePath().concat("/www/").concat(application.getMenuId()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The opened menu's id and name are saved in shared preferences before the
                        // activity starts.
                        SharedPreferenceUtils.setMenuId(application.getMenuId());
                        SharedPreferenceUtils.setMenuName(application.getMenuName());

                        // The start goes through the application context rather than this
                        // activity, which is why FLAG_ACTIVITY_NEW_TASK is added.
                        getApplicationContext().startActivity(intent);
                    }

                }
            }
        });
    }

    public void showDialog(final ApplicationBean application) {
        // NATIVE items only get a toast; every other type is offered a download.
        if (application.getMenuType() != null && application.getMenuType().equals("NATIVE"))
            Toast.makeText(ApplicationSearchActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
        else {
            // 本地数据不存在
            if (mTipDialog == null || !mTipDialog.isShowing()) {
                // A new dialog is built only when none is showing, so a tap while it is open
                // reuses it instead of stacking another.
                TipDialog.Builder builder = new TipDialog.Builder(ApplicationSearchActivity.this);
                builder.setTitle("应用下载");
                builder.setContent("" + application.getMenuDesc());
                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTipDialog.dismiss();
                    }
                });
                builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTipDialog.dismiss();
                        Intent myIntent = new Intent(ApplicationSearchActivity.this, DownloadService.class);
                        myIntent.putExtra("MSG", DownloadService.MSG_START);
                        myIntent.putExtra("ApplicationBean", application);
                        // resultAppList is passed through from this activity's own intent to the
                        // download service.
                        myIntent.putExtra("resultAppList", getIntent().getStringExtra("resultAppList"));
                        //启动服务
                        startService(myIntent);
                        Toast.makeText(ApplicationSearchActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                        // The search screen closes as soon as the download service is started.
                        ApplicationSearchActivity.this.finish();
                    }
                });
                mTipDialog = builder.create();
            }

            if (!mTipDialog.isShowing()) {
                mTipDialog.show();
            }
        }
    }

    private void doOpenOnlinePage(ApplicationBean applicationBean) {
        // Items without a resource URL are neither opened nor counted.
        if (StringUtils.isEmpty(applicationBean.getMenuResource())) {
            return;
        }
        menuClickStatistics(applicationBean.getMenuId());

        Intent intent = new Intent(ApplicationSearchActivity.this, BaseOpenNetViewActivity.class);
        intent.putExtra("target_url", applicationBean.getMenuResource());
        intent.putExtra("hide_toolbar", applicationBean.getIsCoverNavBar());
        intent.putExtra("title", applicationBean.getMenuName());
        // The online page also receives menu_type, which the native intents do not set.
        intent.putExtra("menu_type", applicationBean.getMenuType());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationSearchActivity.this.startActivity(intent);
    }

    private void doOpenNativePage(ApplicationBean applicationBean) {
        // Builds the native intent always from the default menuId/localPath location, with no
        // existence or database checks.
        Intent intent = new Intent(Utils.getContext(), BaseOpenNativeActivity.class);
        intent.putExtra("target_url", "www/" + applicationBean.getMenuId() + "/" + applicationBean.getMenuLocalPath());
        intent.putExtra("hide_toolbar", applicationBean.getIsCoverNavBar());
        intent.putExtra("title", applicationBean.getMenuName());
        intent.putExtra("target_path", getFilesDir().getAbsolutePath().concat("/www/").concat(applicationBean.getMenuId()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationSearchActivity.this.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.error("applicationSearch   onPause");
    }

    /**
     * 点击应用后统计点击数量
     */
    private void menuClickStatistics(String menuId) {
        // Posts {"menuId": id} with the saved token to the usage endpoint. Both outcomes are only
        // logged, so a failed report never affects opening. JSONException can come only from put.
        try {
            JSONObject object = new JSONObject();
            object.put("menuId", menuId);
            HttpInfoBean bean = new HttpInfoBean("i/api/application/usage", "POST", SharedPreferenceUtils.getToken(), object.toString());
            OkHttpClientManager.postAsyn(bean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call request, Exception e) {
                    LogUtils.e("Response", "error----");
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.e("Response", response + "---");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.id_app_search_delete)
    public void delete() {
        // setText fires the watcher, which already clears results; the explicit clear and notify
        // keep the list empty either way.
        mEdit.setText("");
        mSearchResult.clear();
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.id_app_search_cancel)
    public void cancel() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher is detached so the edit text stops calling into this finished activity.
        mEdit.removeTextChangedListener(mTextWatcher);
        LogUtils.error("applicationSearch   onDestroy");
    }

}
