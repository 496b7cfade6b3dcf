/*
 * Builds the personal tab: a pull-to-zoom header with the user's name, position and avatar,
 * contact details below it, and a list of mini-app menu items that can be opened online, opened
 * from locally unpacked files, or downloaded and updated. Profile data comes from a cache or a
 * remote lookup in initInfo and is painted by updateView, while the app list comes from the cached
 * APPLIST_CACHE JSON through doMineMenuResponse into setApplicationContainer. Each row registers
 * its progress bar and pause view in progressbarMap and pauseMap by menu id, and the
 * ReceiverListener callbacks driven by the progress broadcast update those views for every app
 * sharing the same resource package. Clicks start DownloadService with pause, resume or start
 * messages, and switches for image compression and fingerprint lock are kept in
 * SharedPreferenceUtils.
 */
package com.zennomex.hrms.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.FingerprintActivity;
import com.zennomex.hrms.activity.LoginActivity;
import com.zennomex.hrms.activity.MyCollectionActivity;
import com.zennomex.hrms.activity.SetingActivity;
import com.zennomex.hrms.activity.UserInfoActivity;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.ColleagueDetailBean;
import com.zennomex.hrms.bean.DynamicStaffBean;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.download.DownloadInfoDAO;
import com.zennomex.hrms.download.DownloadService;
import com.zennomex.hrms.download.FileInfo;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.receiver.ProgressReveiver;
import com.zennomex.hrms.receiver.ReceiverListener;
import com.zennomex.hrms.utils.ContactUtils;
import com.zennomex.hrms.utils.DeviceUtil;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.utils.VersionUtils;
import com.zennomex.hrms.utils.cache.ACache;
import com.zennomex.hrms.view.DialogMaintain;
import com.zennomex.hrms.view.SwitchView;
import com.zennomex.hrms.view.TipDialog;
import com.zennomex.hrms.view.UpdateProgressbar;
import com.jrmf360.rylib.JrmfClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the broadcast listener itself, so the ProgressReveiver built in registerReceiver calls
 * back into this fragment's progress methods.
 */
public class MeFragment extends Fragment implements View.OnClickListener,ReceiverListener{
    private static final String TAG = "MeFragment";
    /**
     * Bound by ButterKnife; it hosts the zoom, header and content views that initView inflates and
     * attaches.
     */
    @BindView(R.id.id_me_pulltoscrollview) PullToZoomScrollViewEx mPullToZoomScrollView;
    private View mContentView;
    private View mHeadView;
    private View mZoomView;
    private TextView mTvName;
    private TextView mTvPosition;
    private ImageView mImageview;
    /**
     * Kept across onCreateView calls; once non-null the same view is returned and none of the
     * setup work runs again.
     */
    private View mRootView;
    private TextView txtRootUnitName,txtUnitName,txtEmail,txtPhone,txtMobile,accountTextView,logoutTextView;
    private RelativeLayout rltMyWallet;
    /**
     * Profile shown in the header and contact rows; filled from the cache or the remote callback
     * in initInfo.
     */
    private ColleagueDetailBean mColleagueDetailBean;
    private ACache aCache;
    /**
     * Parses the app-list JSON and answers the shared-package lookups, so the broadcast callbacks
     * depend on it having parsed the current list.
     */
    private ApplicationBeanBiz applicationBeanBiz;
    /**
     * Request code for UserInfoActivity; its result updates the header name and position.
     */
    private static final int REQUEST_USER_INFO = 33;
    /**
     * Locally installed menus keyed by menu id, as loaded from the hotpatch database; used to
     * compare versions and to find unpacked file paths. It stays null until the database callback
     * has run.
     */
    private HashMap<String, ApplicationBean> mLocalMenuInfor;

    private LinearLayout lytApplicationContainer;
    private DownloadInfoDAO downloadInfoDAO;
    /**
     * Reused Intent for DownloadService, created on the first doDownLoad call with a non-empty
     * resource; download() relies on it already existing.
     */
    private Intent intentDownload;
    private ProgressReveiver progressReceiver;
    /**
     * Progress bar of each listed app keyed by menu id; entries are overwritten on every rebuild
     * of the list and read by the broadcast callbacks.
     */
    private Map<String,UpdateProgressbar> progressbarMap = new ArrayMap<>();
    /**
     * Pause/continue overlay of each listed app keyed by menu id, filled alongside progressbarMap.
     */
    private Map<String, RelativeLayout> pauseMap = new ArrayMap<>();
    /**
     * Mine-menu apps from the last parsed list; while it is null, onResume draws no rows.
     */
    private ArrayList<ApplicationBean> appList;
    private RelativeLayout rltUpdate;
    /**
     * Raw JSON of the last parsed list, forwarded to DownloadService with each request.
     */
    private String resultAppList;

    /**
     * Snapshot of the download records taken in setApplicationContainer; isDownloading and
     * isDownloadPause scan it, so it must be loaded before they run.
     */
    private List<FileInfo> fileInfos;

    private SwitchView swImageCompress, swFingerPrint;
    private boolean isCompressImage = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup runs only on the first call and its order matters: initView needs the bound scroll
        // view, updateView inside initInfo needs the header text views, and getData needs aCache.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.layout_fragment_me, container, false);
            ButterKnife.bind(this, mRootView);
            downloadInfoDAO = new DownloadInfoDAO(getActivity().getApplicationContext());
            initView();
            aCache = ACache.get(getActivity().getApplicationContext());
            applicationBeanBiz = new ApplicationBeanBiz();
            initInfo();
            initImageCompressSetting();
            // Data loads here only if the tab is already visible; otherwise setUserVisibleHint
            // loads it later, once mRootView exists.
            if (getUserVisibleHint()) {
                getData();
            }
        }
        return mRootView;
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Uses the cached profile when present and otherwise fetches it through a callback; the
     * fetched profile is cached under CACHE_PERSON_INFOR with 40000 as its time argument and the
     * name is saved to preferences. Nothing happens when mColleagueDetailBean is already set.
     */
    private void initInfo() {
        if (mColleagueDetailBean == null) {
            final ACache cache = ACache.get(Utils.getContext());
            if (cache.getAsObject(Constants.CACHE_PERSON_INFOR) == null) {
                ContactUtils.getPersonInfor(null, new ContactUtils.SuccessCallBack() {
                    @Override
                    public void success(ColleagueDetailBean colleagueDetailBean) {
                        mColleagueDetailBean = colleagueDetailBean;
                        cache.put(Constants.CACHE_PERSON_INFOR, colleagueDetailBean, 40000);
                        SharedPreferenceUtils.saveUserName(mColleagueDetailBean.getEmpName());
                        updateView();
                    }
                });
            } else {
                mColleagueDetailBean = (ColleagueDetailBean) cache.getAsObject(Constants.CACHE_PERSON_INFOR);
                updateView();
            }
        }
    }

    /**
     * Returns true only when the first download record with this URL is in the paused state; a
     * null URL or no match gives false.
     */
    private boolean isDownloadPause(String url) {
        boolean paused = false;
        for (int i = 0; i < fileInfos.size(); i++) {
            if (url != null && url.equals(fileInfos.get(i).getUrl())) {
                paused = fileInfos.get(i).getStatus() == FileInfo.STATUS_PAUSED;
                break;
            }
        }
        return paused;
    }

    /**
     * Returns the first matching record's progress as a whole percent, or -1 when the URL is null,
     * unmatched, not downloading or of zero length. For example, 300 of 1200 bytes gives 300 * 100
     * / 1200 = 25.
     */
    private int isDownloading(String url) {
        int percent = -1;
        for (int i = 0; i < fileInfos.size(); i++) {
            if (url != null && url.equals(fileInfos.get(i).getUrl())) {
                // Multiplying by 100 before dividing keeps integer division from rounding small
                // fractions to 0, and the length check avoids dividing by zero.
                percent = fileInfos.get(i).getStatus() == FileInfo.STATUS_DOWNLOADING &&  fileInfos.get(i).getLength() > 0 ? fileInfos.get(i).getNow() * 100 / fileInfos.get(i).getLength() : -1;
                break;
            }
        }
        return percent;
    }

    @Override
    public void onResume() {
        super.onResume();
        initLocalMenuInfor();
        setApplicationContainer(appList);
        registerReceiver();
    }

    /**
     * fragment变为可见时加载数据并刷新图片压缩设置（视图未创建时由onCreateView加载）
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mRootView is null before onCreateView, so this guard keeps getData from touching aCache
        // or views that do not exist yet.
        if (isVisibleToUser && mRootView != null) {
            getData();
            initImageCompressSetting();
        }
    }

    /**
     * 注册下载进度广播
     */
    private void registerReceiver() {
        // A new receiver is created on each call and registered for the action progress; the
        // broadcasts it receives reach the ReceiverListener methods of this fragment.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("progress");
        progressReceiver = new ProgressReveiver(MeFragment.this);
        getActivity().registerReceiver(progressReceiver, intentFilter);
    }

    /**
     * Inflates the zoom, content and header views once each and wires their clicks; because of the
     * null checks, repeated calls only refresh the version label.
     */
    private void initView() {
        if (mZoomView == null){
            mZoomView = Utils.inflate(R.layout.layout_fragment_me_zoomview,null,false);
            mPullToZoomScrollView.setZoomView(mZoomView);
        }

        if (mContentView == null) {
            mContentView = Utils.inflate(R.layout.layout_fragment_me_zoom_contentview,null,false);
            //图片压缩
            swImageCompress = (SwitchView) mContentView.findViewById(R.id.sw_image_compress);
            //指纹读取
            swFingerPrint = (SwitchView) mContentView.findViewById(R.id.sw_fingerprint_lock_s);

            lytApplicationContainer = (LinearLayout) mContentView.findViewById(R.id.lyt_application_container);
            rltUpdate = (RelativeLayout)mContentView.findViewById(R.id.rlt_update);
            rltUpdate.setOnClickListener(this);
            mContentView.findViewById(R.id.rlt_collection).setOnClickListener(this);
            mContentView.findViewById(R.id.rlt_setting).setOnClickListener(this);
            mPullToZoomScrollView.setScrollContentView(mContentView);
            rltMyWallet = (RelativeLayout) mContentView.findViewById(R.id.rlt_my_wallet);
            rltMyWallet.setOnClickListener(this);
            accountTextView = (TextView)mContentView.findViewById(R.id.id_txt_me_account);
            logoutTextView = (TextView)mContentView.findViewById(R.id.me_fragment_tv_logout);
            logoutTextView.setOnClickListener(this);

            //初始指纹设置按钮
            boolean lockStatus = SharedPreferenceUtils.getFingerprintLockStatus(SharedPreferenceUtils.getSavedLoginUserAcount());
            swFingerPrint.toggleSwitch(lockStatus);
            swFingerPrint.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                // Turning on does not set the flag here; it opens FingerprintActivity with action
                // 0 and request 101, and onActivityResult sets the flag and the switch from the
                // result code.
                @Override
                public void toggleToOn(SwitchView view) {
                    //如果开关状态关闭的,请求设置的时候,才提醒认证
                    boolean lockStatus = SharedPreferenceUtils.getFingerprintLockStatus(SharedPreferenceUtils.getSavedLoginUserAcount());
                    if (!lockStatus){
                        Intent intent =  new Intent(getContext(), FingerprintActivity.class);
                        intent.putExtra("action", 0);
                        startActivityForResult(intent, 101);
                    }

                }

                @Override
                public void toggleToOff(SwitchView view) {
                    boolean lockStatus = SharedPreferenceUtils.getFingerprintLockStatus(SharedPreferenceUtils.getSavedLoginUserAcount());
                    if (lockStatus){
                        SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), false);
                        swFingerPrint.toggleSwitch(false);
                    }
                }
            });

        }

        // This block reads text views from mContentView, and initEvent uses it too, so the content
        // block above must run first.
        if (mHeadView == null) {
            mHeadView = Utils.inflate(R.layout.layout_fragment_me_zoom_headview,null,false);
            mPullToZoomScrollView.setHeaderView(mHeadView);
            initEvent();
            // Sizes the header from the screen width; see setPullToZoomViewLayoutParams.
            setPullToZoomViewLayoutParams();
            mTvName = (TextView) mHeadView.findViewById(R.id.id_me_name);
            mTvPosition = (TextView) mHeadView.findViewById(R.id.id_me_position);
            mImageview = (ImageView) mHeadView.findViewById(R.id.id_me_icon);
            txtRootUnitName = (TextView) mContentView.findViewById(R.id.txtRootUnitName);
            txtUnitName = (TextView) mContentView.findViewById(R.id.txtUnitName);
            txtEmail = (TextView) mContentView.findViewById(R.id.txtEmail);
            txtMobile = (TextView) mContentView.findViewById(R.id.txtMobile);
            txtPhone = (TextView) mContentView.findViewById(R.id.txtPhone);
        }

        TextView tvVersion = (TextView) mContentView.findViewById(R.id.id_me_version);
        tvVersion.setText("当前版本:" + DeviceUtil.getAppVersion());
    }

    /**
     * Hides the header logout link and the settings row but still attaches click listeners to
     * them, plus the avatar, which opens the user info screen.
     */
    private void initEvent() {
        if (mHeadView != null){
            mHeadView.findViewById(R.id.id_me_tv_logout).setVisibility(View.GONE);
            mContentView.findViewById(R.id.rlt_setting).setVisibility(View.GONE);
            mContentView.findViewById(R.id.rlt_setting).setOnClickListener(this);
            mHeadView.findViewById(R.id.id_me_tv_logout).setOnClickListener(this);
            mHeadView.findViewById(R.id.id_me_icon).setOnClickListener(this);
        }
    }

    /**
     * Only reads the cached list; if APPLIST_CACHE is absent, the rows stay as they were.
     */
    private void getData() {
        initLocalMenuInfor();
        if (aCache.getAsString("APPLIST_CACHE") != null) {
            String response = aCache.getAsString("APPLIST_CACHE");
            doMineMenuResponse(response);
        }
    }

    private void initLocalMenuInfor() {
        // Replaces mLocalMenuInfor with the map handed to the callback; code that reads the map
        // before that sees the previous value or null.
        HotpatchDataBaseUtils.queryAll(new HotpatchDataBaseUtils.IqueryallCallBack() {
            @Override
            public void success(HashMap<String, ApplicationBean> data) {
                mLocalMenuInfor = data;
            }
        });
    }

    /**
     * Stores the raw JSON for DownloadService, parses it so applicationBeanBiz also holds the list
     * for shared-package lookups, and redraws the rows.
     */
    private void doMineMenuResponse(String response) {
        if (applicationBeanBiz == null) {
            applicationBeanBiz = new ApplicationBeanBiz();
        }
        resultAppList = response;
        appList = applicationBeanBiz.pareJson(response).getMineMenu();
        setApplicationContainer(appList);
    }

    /**
     * Rebuilds all rows from scratch: clears the container, reloads the download records, and for
     * each app shows the bar when progress is above 0 and the continue overlay when paused. A
     * download at exactly 0 percent starts with its bar hidden until a broadcast shows it.
     */
    private void setApplicationContainer(ArrayList<ApplicationBean> appList) {
        if (appList != null) {
            lytApplicationContainer.removeAllViews();
            fileInfos = downloadInfoDAO.getAll();
            for (int i = 0; i < appList.size(); i++) {
                final RelativeLayout appItemView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_me_application, lytApplicationContainer, false);
                ImageView imgIcon = (ImageView) appItemView.findViewById(R.id.img_icon);
                TextView txtName = (TextView) appItemView.findViewById(R.id.txt_name);
                final UpdateProgressbar updateProgressbar = (UpdateProgressbar) appItemView.findViewById(R.id.progress);
                final RelativeLayout rltContinue = (RelativeLayout) appItemView.findViewById(R.id.rlt_continue);
                int progress = isDownloading(appList.get(i).getMenuResource());
                if (isDownloading(appList.get(i).getMenuResource()) > 0) {
                    updateProgressbar.setVisibility(View.VISIBLE);
                    updateProgressbar.setProgress(progress);
                } else {
                    updateProgressbar.setVisibility(View.GONE);
                }
                if (isDownloadPause(appList.get(i).getMenuResource())) {
                    rltContinue.setVisibility(View.VISIBLE);
                } else {
                    rltContinue.setVisibility(View.GONE);
                }
                // Keying by menu id lets the broadcast callbacks find these views; a rebuild
                // replaces them with the new rows' views.
                progressbarMap.put(appList.get(i).getMenuId(), updateProgressbar);
                pauseMap.put(appList.get(i).getMenuId(), rltContinue);
                ImageLoadUtils.loadImage(appList.get(i).getMenuIcon(), imgIcon, R.drawable.businesscard);
                txtName.setText(appList.get(i).getMenuName());
                //手动填充数据

                lytApplicationContainer.addView(appItemView);
                // The click listener uses this index to fetch the bean from the list passed to
                // this method, at the moment of the click.
                final int finalI = i;
                    appItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openOrDownloadPage(appList.get(finalI), updateProgressbar, rltContinue);
                    }
                });
            }
        }
    }

    /**
     * Chooses the action in this order: maintenance status start shows the maintenance dialog,
     * type NATIVE shows a coming-soon toast, and ONLINE opens a web view. Any other type is a
     * downloadable package, which opens if its version matches the local one and otherwise goes to
     * doDownLoad.
     */
    private void openOrDownloadPage(ApplicationBean applicationBean, UpdateProgressbar progressbar, RelativeLayout rltContinue) {
        if ("start".equals(applicationBean.getMaintenanceStatus())) {
            new DialogMaintain(getActivity(), R.style.Dialog_No_Border)
                    .setMaintainMsg(applicationBean.getMaintenanceDescribe())
                    .show();
        } else if (applicationBean.getMenuType() != null && applicationBean.getMenuType().equals("NATIVE")) {
            //提示敬请期待
            Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
        } else if ("ONLINE".equals(applicationBean.getMenuType())) {
            //在线，直接用webview打开
            doOpenOnlinePage(applicationBean);
        } else {
            String menuVersion = applicationBean.getMenuVersion();
            String menuId = applicationBean.getMenuId();
            // No local record, or a map not yet loaded, counts as not installed; when
            // VersionUtils.compare returns false for the server and local versions, the package is
            // fetched again instead of opened.
            if (mLocalMenuInfor != null && mLocalMenuInfor.get(menuId) != null) {
                String localVersion = mLocalMenuInfor.get(menuId).getMenuVersion();
                if (!VersionUtils.compare(menuVersion, localVersion)) {
                    //版本不同，提示用户更新，是否立即更新
                    doDownLoad(applicationBean, progressbar, rltContinue);
                } else {
                    doOpenNativePage(applicationBean);
                }
            } else {
                //本地不存在，提示用户下载
                doDownLoad(applicationBean, progressbar, rltContinue);
            }
        }
    }

    /**
     * Does nothing when the resource URL is empty; otherwise it records a click and opens the URL
     * in BaseOpenNetViewActivity with the title, menu type and toolbar flag.
     */
    private void doOpenOnlinePage(ApplicationBean applicationBean) {
        if (!StringUtils.isEmpty(applicationBean.getMenuResource())) {
            menuClickStatistics(applicationBean.getMenuId());
            Intent intent = new Intent(getActivity(), BaseOpenNetViewActivity.class);
            intent.putExtra("target_url", applicationBean.getMenuResource());
            intent.putExtra("hide_toolbar", applicationBean.getIsCoverNavBar());
            intent.putExtra("title", applicationBean.getMenuName());
            intent.putExtra("menu_type", applicationBean.getMenuType());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Resolves the entry file under files/www/<menuId>/<menuLocalPath>. If it is missing, it tries
     * the path stored in the local record, and if that is also missing it drops the record from
     * memory and the database and returns without opening.
     */
    private void doOpenNativePage(ApplicationBean applicationBean) {
        String postPath = applicationBean.getMenuId() + "/" + applicationBean.getMenuLocalPath();
        String path = getActivity().getFilesDir().getPath() + "/www/" + postPath;
        boolean isExist = Utils.isFileExist(path);
        if (!isExist) {
            if (mLocalMenuInfor.get(applicationBean.getMenuId()) == null) {
                postPath = "aaaadsa";
            } else {
                postPath = mLocalMenuInfor.get(applicationBean.getMenuId()).getMenuLocalPath();
            }
            if (!Utils.isFileExist(getActivity().getFilesDir().getPath() + "/www/" + postPath)) {//是否存在注入后的文件
                mLocalMenuInfor.remove(applicationBean.getMenuId());
                HotpatchDataBaseUtils.delete(applicationBean);
                return;
            }
        }

        // Opens only while the database still has the menu; postPath, whichever branch set it,
        // becomes the relative target URL, and the menu id and name are saved to preferences
        // before launch.
        if (HotpatchDataBaseUtils.isMenuExist(applicationBean)) {
            menuClickStatistics(applicationBean.getMenuId());
            Intent intent = new Intent(Utils.getContext(), BaseOpenNativeActivity.class);
            intent.putExtra("target_url", "www" + "/" + postPath);
            intent.putExtra("hide_toolbar", applicationBean.getIsCoverNavBar());
            intent.putExtra("title", applicationBean.getMenuName());
            intent.putExtra("target_path", getActivity().getFilesDir().getAbsolutePath().concat("/www/").concat(applicationBean.getMenuId()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SharedPreferenceUtils.setMenuId(applicationBean.getMenuId());
            SharedPreferenceUtils.setMenuName(applicationBean.getMenuName());
            startActivity(intent);
        }
    }

    /**
     * Posts the menu id as JSON to the click-statistics URL and adds the organization id as a
     * query parameter when the parsed company is known; the response is only logged and errors are
     * ignored.
     */
    private void menuClickStatistics(String menuId) {
        try {
            String org = "";
            if (applicationBeanBiz != null && applicationBeanBiz.getCompany() != null){
                String organizationId = applicationBeanBiz.getCompany().getOrganizationId();
                org = "?organizationId=" + organizationId;
            }
            JSONObject object = new JSONObject();
            object.put("menuId", menuId);
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_MENU_CLICK + org, "POST", SharedPreferenceUtils.getToken(), object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    LogUtils.e("MeFragment", response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the download state from the row's visible views: a visible bar means downloading, so
     * it pauses; a visible overlay means paused, so it resumes; and when neither is visible,
     * showDialog asks whether to start. Rows whose resource is empty do nothing.
     */
    private void doDownLoad(ApplicationBean applicationBean, UpdateProgressbar progressbar, RelativeLayout rltContinue) {
        if (!StringUtils.isEmpty(applicationBean.getMenuResource())) {
            if (intentDownload == null) {
                intentDownload = new Intent(getActivity(), DownloadService.class);
            }
            // Every request carries the latest raw list JSON along with the message and bean.
            intentDownload.putExtra("resultAppList", resultAppList);
            if (progressbar.getVisibility() == View.VISIBLE) {//如果正在下载,将下载状态改为暂停
                intentDownload.putExtra("MSG", DownloadService.MSG_PAUSE);
                intentDownload.putExtra("ApplicationBean", applicationBean);
                getActivity().startService(intentDownload);
                // The row's views switch at once, without waiting for a broadcast to confirm.
                progressbar.setVisibility(View.GONE);
                rltContinue.setVisibility(View.VISIBLE);
            } else if (rltContinue.getVisibility() == View.VISIBLE){//如果处于暂停状态，点击之后继续下载
                intentDownload.putExtra("MSG", DownloadService.MSG_RESUME);
                intentDownload.putExtra("ApplicationBean", applicationBean);
                getActivity().startService(intentDownload);
                progressbar.setVisibility(View.VISIBLE);
                rltContinue.setVisibility(View.GONE);
            } else {
                showDialog(applicationBean);
            }
        }
    }

    /**
     * 判断是否需要弹窗提示更新
     * @param applicationBean
     */
    private void showDialog(final ApplicationBean applicationBean) {
        TipDialog.Builder builder = new TipDialog.Builder(getActivity());
        String posString = "立即下载";
        String remark = null;
        // An app already in the database gets the update wording, plus a remark when
        // mIsForceUpdate is Y; otherwise the dialog offers a first download.
        if (HotpatchDataBaseUtils.isMenuExist(applicationBean)) {
            builder.setTitle("发现新版本");
            posString = "马上更新";
            if (applicationBean.getmIsForceUpdate() != null && applicationBean.getmIsForceUpdate().equals("Y")) {
                remark = "提示：重要变更，更新后方可使用";
            }
        } else {
            builder.setTitle("下载应用");
        }
        builder.setRemark(remark);
        builder.setContent(applicationBean.getMenuVersionDesc()).setPositiveButton(posString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                download(applicationBean);
            }
        });
        builder.setNegativeButton("以后再说",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Later opens the installed page only when the force flag is present and not Y; a
                // null flag or Y just closes the dialog.
                if (applicationBean.getmIsForceUpdate() != null && !applicationBean.getmIsForceUpdate().equals("Y")) {
                    dialogInterface.dismiss();
                    doOpenNativePage(applicationBean);
                } else {
                    dialogInterface.dismiss();
                }
            }
        });

        TipDialog dialog  = builder.create();
        // Back and outside touches are disabled, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Relies on intentDownload created in doDownLoad; the shared-package tip is shown alongside
     * the start request.
     */
    private void download(ApplicationBean applicationBean) {
        showOneZipToMulAppTip(applicationBean);
        intentDownload.putExtra("MSG", DownloadService.MSG_START);
        intentDownload.putExtra("ApplicationBean", applicationBean);
        getActivity().startService(intentDownload);
    }

    /**
     * When two or more apps share this app's package, names the first two, adds a suffix when
     * there are more, and explains that they update together. For three apps A, B and C, the text
     * starts with A、B followed by 等.
     */
    private void showOneZipToMulAppTip(ApplicationBean applicationBean) {
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplications(applicationBean);
        if (sameUrlAppList.size() > 1) {
            String preTip = sameUrlAppList.get(0).getMenuName() + "、" + sameUrlAppList.get(1).getMenuName();
            if (sameUrlAppList.size() > 2) {
                preTip += "等";
            }
            String content = preTip + "功能共用同一个资源包，将一起更新（不会多消耗流量）";
            TipDialog dialog = new TipDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setContent(content)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * Requires initView to have run, because it writes straight to the header and content text
     * views.
     */
    private void updateView() {
        checkString(mTvName, mColleagueDetailBean.getEmpName());
        checkString(mTvPosition, mColleagueDetailBean.getPositionName());
        checkString(txtRootUnitName, mColleagueDetailBean.getRootUnitName());
        checkString(txtUnitName, mColleagueDetailBean.getUnitName());
        checkString(txtEmail, mColleagueDetailBean.getEmail());
        checkString(txtMobile, mColleagueDetailBean.getMobile());
        checkString(txtPhone, mColleagueDetailBean.getTelephone());
        accountTextView.setText(SharedPreferenceUtils.getAccountNumber());
    }

    /**
     * An empty or null value clears the view instead of leaving old text in place.
     */
    public void checkString(TextView textView, String data) {
        if (!StringUtils.isEmpty(data)) {
            textView.setText(data);
        } else {
            textView.setText("");
        }
    }

    /**
     * The header is as wide as the screen and 8/14 of the width tall, but at least 200dp. For a
     * 1080 px screen, 8 * (1080 / 14.0) = 617.14, truncated to 617 px, which is kept unless 200dp
     * is larger in pixels.
     */
    private void setPullToZoomViewLayoutParams() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int headerHeight = (int) (8*(screenWidth/14.0f));
        int standard = Utils.dp2px(200);
        if (headerHeight < standard){
            headerHeight = standard;
        }
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(screenWidth, headerHeight);
        mPullToZoomScrollView.setHeaderLayoutParams(headerParams);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the cases below that launch activities.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rlt_my_wallet:
                // Opens the wallet screen through the payment library's client.
                JrmfClient.intentWallet(getActivity());
                break;

            case R.id.rlt_collection:
                MyCollectionActivity.startActivity(getActivity());
                break;

            case R.id.rlt_setting:
                intent.setClass(Utils.getContext(), SetingActivity.class);
                startActivity(intent);
                break;
            case R.id.rlt_update:
                clickUpdate();
                break;
            // Both logout views go through the same LoginActivity.logout call.
            case R.id.me_fragment_tv_logout:
                LoginActivity.logout(getActivity());
                break;
            case R.id.id_me_tv_logout:
                LoginActivity.logout(getActivity());
                break;
            case R.id.id_me_icon:
                intent.setClass(getActivity(), UserInfoActivity.class);
                intent.putExtra("user_id", SharedPreferenceUtils.getUserId());
                // The result is handled in onActivityResult under REQUEST_USER_INFO.
                startActivityForResult(intent, REQUEST_USER_INFO);
                break;
            default:
                break;
        }
    }

    /**
     * versionData is read as version code, download URL and info text; an empty code, an empty URL
     * or null info makes the click do nothing. When VersionUtils.compare returns false against the
     * installed version, a browser download is offered; otherwise, or when applicationBeanBiz is
     * missing, a no-update dialog appears.
     */
    private void clickUpdate() {
        if (applicationBeanBiz != null) {
            String[] versionData = applicationBeanBiz.getVersionData();
            String versionCode = versionData[0];
            final String url = versionData[1];
            String info = versionData[2];
            if ("".equals(versionCode) || "".equals(url) || info == null) {
                return;
            }

            String curVersion = DeviceUtil.getAppVersion();
            if (!VersionUtils.compare(versionCode, curVersion)) {
                DialogMaintain.DialogSample.showUpdateDialog(
                        getContext(),
                        getString(R.string.version_update),
                        "立即更新",
                        info,
                        false,
                        new DialogMaintain.DialogResultListener() {
                            @Override
                            public void onBottomClickListener(DialogMaintain dialog) {
                                String u = url;
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    if(!u.startsWith("http://")&&!u.startsWith("https://")){
                                        u = "http://" + u;
                                    }
                                    intent.setData(Uri.parse(u));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onCloseClickListener(DialogMaintain dialog) {
                                dialog.dismiss();
                            }
                        });
            } else {
                showUpdateUnavailableDialog();
            }

        } else {
            showUpdateUnavailableDialog();
        }
    }

    /**
     * Informational dialog whose two buttons both just close it.
     */
    private void showUpdateUnavailableDialog() {
        DialogMaintain.DialogSample.showUpdateDialog(getContext(), getString(R.string.version_update), "确定", "暂无新版本", false, new DialogMaintain.DialogResultListener() {
            @Override
            public void onBottomClickListener(DialogMaintain dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCloseClickListener(DialogMaintain dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void dismissProgressBar(String menuId) {
        // One download serves every app sharing the package of menuId, so each of their rows is
        // updated; views missing from the maps are skipped.
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
        for (ApplicationBean applicationBean : sameUrlAppList) {
            UpdateProgressbar updateProgressbar = progressbarMap.get(applicationBean.getMenuId());
            if (updateProgressbar != null) {
                updateProgressbar.setVisibility(View.GONE);
            }
            RelativeLayout rltPause = pauseMap.get(applicationBean.getMenuId());
            if (rltPause != null) {
                rltPause.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showProgressBar(String menuId) {
        // Shows the bars only; the continue overlays are left as they are.
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
        for (ApplicationBean applicationBean : sameUrlAppList) {
            UpdateProgressbar updateProgressbar = progressbarMap.get(applicationBean.getMenuId());
            if (updateProgressbar != null) {
                updateProgressbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateProgress(String menuId, int progress) {
        LogUtils.e("MeFragment", "progress" + progress);
        // The bar is shown and the overlay hidden only when both views exist, but the progress is
        // set whenever a bar exists.
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
        for (ApplicationBean applicationBean : sameUrlAppList) {
            UpdateProgressbar updateProgressbar = progressbarMap.get(applicationBean.getMenuId());
            RelativeLayout rltPause = pauseMap.get(applicationBean.getMenuId());
            if (updateProgressbar != null && rltPause != null) {
                updateProgressbar.setVisibility(View.VISIBLE);
                rltPause.setVisibility(View.GONE);
            }

            if (updateProgressbar != null) {
                updateProgressbar.setProgress(progress);
            }
        }
    }

    @Override
    public void onSuccess(String menuId) {
        LogUtils.e("MeFragment", "progress：success");
        // Records each app sharing the package as installed, prefixing its local path with the
        // downloaded app's menu id because the package unpacks under that id. For target id 12 and
        // path index.html, the stored path is 12/index.html.
        ApplicationBean targetApplication = getAppicationBeanByMenuId(menuId);
        if (targetApplication != null) {
            ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
            for (ApplicationBean applicationBean : sameUrlAppList) {
                String menuLocalPath = targetApplication.getMenuId() + "/" + applicationBean.getMenuLocalPath();
                applicationBean.setMenuLocalPath(menuLocalPath);
                mLocalMenuInfor.put(applicationBean.getMenuId(), applicationBean);
            }
        }
    }

    @Override
    public void onDownloadPause(final String menuId) {
        // Mirrors a pause from the service by hiding each sharing row's bar and showing its
        // continue overlay.
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
        for (ApplicationBean applicationBean : sameUrlAppList) {
            final UpdateProgressbar updateProgressbar = progressbarMap.get(applicationBean.getMenuId());
            final RelativeLayout rltPause = pauseMap.get(applicationBean.getMenuId());
            if (updateProgressbar != null && rltPause != null) {
                updateProgressbar.setVisibility(View.GONE);
                rltPause.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFail(String menuId) {
        // Only a toast is shown; the row's views are left as they are.
        Toast.makeText(getContext(), "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
    }

    private ArrayList<ApplicationBean> getSameUrlApplications(ApplicationBean targetApplication) {
        // Answers from the list that applicationBeanBiz last parsed, not from appList directly.
        return applicationBeanBiz.getSameUrlApplications(targetApplication);
    }

    private ArrayList<ApplicationBean> getSameUrlApplicationsByMenuId(String menuId) {
        return applicationBeanBiz.getSameUrlApplicationByMenuId(menuId);
    }

    @Override
    public ApplicationBean getAppicationBeanByMenuId(String menuId) {
        // Linear search of appList; a null list, a null id or no match returns null.
        if (appList == null || menuId == null) {
            return null;
        }
        for (int i = 0; i < appList.size(); i++) {
            if (menuId.equals(appList.get(i).getMenuId())) {
                return  appList.get(i);
            }
        }
        return null;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Unregisters the receiver that onResume registered, so broadcasts stop reaching this
        // fragment while it is paused.
        getActivity().unregisterReceiver(progressReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 33 brings back the edited profile; request 101 brings the fingerprint screen's
        // outcome.
        if (requestCode == REQUEST_USER_INFO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                DynamicStaffBean result = (DynamicStaffBean) data.getSerializableExtra("EXTRA_BEAN");
                Log.d(TAG, "onActivityResult: result=" + result);
                if (result != null) {
                    mTvName.setText(result.getEmpName());
                    mTvPosition.setText(result.getPositionName());
                    SharedPreferenceUtils.saveUserAvatar(result.getAvatar());
                }
            }
        } else if (requestCode == 101) {
            // Codes 5 and 8 leave the lock on, and 6 and 7 leave it off; the stored flag and the
            // switch are both set so they agree. Any other code changes nothing.
            if (resultCode == 5){
                Toast.makeText(getContext(), "指纹解锁已开启", Toast.LENGTH_SHORT).show();
                SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), true);
                swFingerPrint.toggleSwitch(true);
            }else if (resultCode == 6){
                Toast.makeText(getContext(), "指纹解锁未开启", Toast.LENGTH_SHORT).show();
                SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), false);
                swFingerPrint.toggleSwitch(false);
            }else if (resultCode == 8){
                Toast.makeText(getContext(), "指纹解锁未关闭", Toast.LENGTH_SHORT).show();
                SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), true);
                swFingerPrint.toggleSwitch(true);
            }else if (resultCode == 7){
                Toast.makeText(getContext(), "指纹解锁已关闭", Toast.LENGTH_SHORT).show();
                SharedPreferenceUtils.setFingerprintLock(SharedPreferenceUtils.getSavedLoginUserAcount(), false);
                swFingerPrint.toggleSwitch(false);
            }
        }
    }

    private void initImageCompressSetting(){
        // Compressibility 50 means compression on and 80 means off; any other stored value leaves
        // the switch and flag as they were.
        if (SharedPreferenceUtils.getCompressibility() == 50){
            isCompressImage = true;
            swImageCompress.toggleSwitch(true);
        }else if (SharedPreferenceUtils.getCompressibility() == 80){
            isCompressImage = false;
            swImageCompress.toggleSwitch(false);
        }
        // Toggling writes the local compressibility at once, then reports the choice to the server
        // through saveUserIsCompressImage.
        swImageCompress.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                isCompressImage = true;
                swImageCompress.toggleSwitch(true);
                SharedPreferenceUtils.setCompressibility(50);//记录压缩开关
                saveUserIsCompressImage(true);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                isCompressImage = false;
                swImageCompress.toggleSwitch(false);
                SharedPreferenceUtils.setCompressibility(80);
                saveUserIsCompressImage(false);
            }
        });
    }

    /**
     * Sends the account and the choice; only a reply whose success field is true also stores the
     * image-compress flag, while request errors are logged and unparsable replies are dropped.
     */
    private void saveUserIsCompressImage(final boolean isCompressImage){
        JSONObject params = new JSONObject();
        try {
            params.put("phone", SharedPreferenceUtils.getSavedUserAcount());
            params.put("isCompressImage", isCompressImage);
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_SET_COMPRESS_IMAGE, "POST", SharedPreferenceUtils.getToken(), params.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Call call, Exception e) {
                    Log.d("error", e.toString());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // optBoolean defaults to false, so a reply without a success field counts
                        // as failure.
                        boolean result = new JSONObject(response).optBoolean("success", false);
                        if (result) {
                            SharedPreferenceUtils.setImageCompress(isCompressImage);
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
