/*
 * Decides what happens when the user taps an application menu entry, and drives package downloads
 * for those entries through DownloadService. For each entry it shows a maintenance dialog, opens
 * an online page, opens an installed local package, or starts, pauses or resumes a download. A
 * subclass must pass an ApplicationBeanBiz to setResultAppList and supply the per-entry progress
 * bar and continue-button views through the two abstract lookups. Every onResume reloads the
 * installed-package map and registers a "progress" broadcast receiver, which calls back into the
 * ReceiverListener methods here. onPause unregisters that receiver, so the two callbacks must stay
 * paired. Each download event is applied to every application that shares the same resource
 * package.
 */
package com.zennomex.hrms.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennomex.hrms.ConfigurableContants;
import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.download.DownloadService;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.receiver.ProgressReveiver;
import com.zennomex.hrms.receiver.ReceiverListener;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.utils.VersionUtils;
import com.zennomex.hrms.view.DialogMaintain;
import com.zennomex.hrms.view.TipDialog;
import com.zennomex.hrms.view.UpdateProgressbar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A concrete subclass renders the menu entries and maps each menuId to its own views; the download
 * callbacks below rely on those views to show progress.
 */
public abstract class BaseAppFragment extends BaseFragment implements ReceiverListener{

    /**
     * Snapshot of the application list string taken from the biz object. It is forwarded as the
     * "resultAppList" extra with every command sent to DownloadService.
     */
    private String resultAppList;
    /**
     * One Intent is reused for every download command and is created lazily in doDownLoad. Each
     * command overwrites the "MSG" and "ApplicationBean" extras, and download() depends on
     * doDownLoad having created it first.
     */
    private Intent intentDownload;
    /**
     * Stays null until setResultAppList is called. getSameUrlApplicationsByMenuId checks for null,
     * but getSameUrlApplications and getAppicationBeanByMenuId use it directly.
     */
    private ApplicationBeanBiz applicationBeanBiz;

    /**
     * A new receiver is created on each resume and unregistered on pause.
     */
    private ProgressReveiver progressReceiver;
    /**
     * Maps menuId to the installed ApplicationBean. It stays null until the database query
     * callback first assigns it, and while it is null every packaged entry is treated as not
     * installed.
     */
    protected HashMap<String,ApplicationBean> mLocalMenuInfor;

    /**
     * This and setContentView both return 0 here; a subclass that needs a real color or layout
     * overrides them.
     */
    @Override
    public int setStatusBarColor() {
        return 0;
    }

    @Override
    protected int setContentView() {
        return 0;
    }

    /**
     * Must run before any download or group lookup, because both the forwarded list string and the
     * same-package grouping come from this biz object.
     */
    protected void setResultAppList(ApplicationBeanBiz applicationBeanBiz) {
        resultAppList = applicationBeanBiz.getResultAppList();
        this.applicationBeanBiz = applicationBeanBiz;
    }

    /**
     * Each resume replaces the installed map and registers a fresh receiver, which onPause removes
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        initLocalMenuInfor();
        registerReceiver();
    }

    /**
     * Only broadcasts with action "progress" arrive here. The receiver is given this fragment as
     * its ReceiverListener, so its events reach showProgressBar, updateProgress, onSuccess and the
     * other callbacks.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("progress");
        progressReceiver = new ProgressReveiver(this);
        getActivity().registerReceiver(progressReceiver, intentFilter);
    }

    private void initLocalMenuInfor() {
        // The whole map is replaced by the query result rather than merged. onSuccess calls this
        // again after a download completes.
        HotpatchDataBaseUtils.queryAll(new HotpatchDataBaseUtils.IqueryallCallBack() {
            @Override
            public void success(HashMap<String, ApplicationBean> data) {
                mLocalMenuInfor = data;
            }
        });
    }

    /**
     * 是否可以打开该应用界面
     * @param applicationBean
     */
    protected boolean canOpenPage(ApplicationBean applicationBean) {
        // The checks run in a fixed order: maintenance returns false and shows a dialog, NATIVE
        // returns false with a toast, and ONLINE returns true at once. Any other type returns true
        // only if its menuId is in the installed map; otherwise an install prompt is shown.
        // canOpen is never changed, so every !canOpen returns true.
        boolean canOpen = false;
        if ("start".equals(applicationBean.getMaintenanceStatus())) {
            new DialogMaintain(getActivity(), R.style.Dialog_No_Border).setMaintainMsg(applicationBean.getMaintenanceDescribe()).show();
            return canOpen;
        }
        if (applicationBean.getMenuType() != null && applicationBean.getMenuType().equals("NATIVE")) {
            Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
            return canOpen;
        } else if ("ONLINE".equals(applicationBean.getMenuType())) {
            return !canOpen;
        }
        // Only the presence of the menuId is checked here, not the versions, unlike the installed
        // branch of openOrDownloadPage.
        if (mLocalMenuInfor != null && mLocalMenuInfor.get(applicationBean.getMenuId()) != null){
            return !canOpen;
        }
        String content = String.format("您需要安装 %s 这个应用后才能打开该消息", applicationBean.getMenuName());
        showDialog(content);
        return canOpen;
    }

    /**
     * A single-button tip whose confirm button only closes it.
     */
    private void showDialog(String content) {
        TipDialog.Builder builder = new TipDialog.Builder(getActivity());
        builder.setTitle("提示")
                .setContent(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        TipDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Uses the same maintenance, NATIVE and ONLINE order as canOpenPage. An ONLINE entry named
     * RY_ORDER_APPLICATION is loaded in place through loadApplicationUrl, and other ONLINE entries
     * open BaseOpenNetViewActivity. Every other menu type is treated as a downloadable local
     * package.
     */
    protected void openOrDownloadPage(ApplicationBean applicationBean, UpdateProgressbar progressbar, RelativeLayout rltContinue, @Nullable JSONObject extra) {
        if ("start".equals(applicationBean.getMaintenanceStatus())) {//维护中
            new DialogMaintain(getActivity(), R.style.Dialog_No_Border).setMaintainMsg(applicationBean.getMaintenanceDescribe()).show();
            return;
        }
        // Native App跳转尚未搭建
        if (applicationBean.getMenuType() != null && applicationBean.getMenuType().equals("NATIVE")) {
            Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
            return;
        } else if ("ONLINE".equals(applicationBean.getMenuType())) {
            if (ConfigurableContants.RY_ORDER_APPLICATION.equals(applicationBean.getMenuName())) {
                if (!StringUtils.isEmpty(applicationBean.getMenuResource())) {
                    menuClickStatistics(applicationBean.getMenuId());
                    loadApplicationUrl(applicationBean.getMenuResource());
                }
            } else {
                doOpenOnlinePage(applicationBean, extra);
            }
        } else {
            // The server version is compared with the installed record's version. A missing record
            // goes straight to doDownLoad.
            String menuVersion = applicationBean.getMenuVersion();
            String menuId = applicationBean.getMenuId();
            if (mLocalMenuInfor != null && mLocalMenuInfor.get(menuId) != null) {
                String localVersion = mLocalMenuInfor.get(menuId).getMenuVersion();
                // When VersionUtils.compare returns false, doDownLoad runs, which may pause,
                // resume or prompt. When it returns true, the installed copy is opened.
                if (!VersionUtils.compare(menuVersion, localVersion)) {
                    doDownLoad(applicationBean, progressbar, rltContinue, extra);
                } else {
                    //组件打开方式
                    if (ConfigurableContants.RY_ORDER_APPLICATION.equals(applicationBean.getMenuName())) {
                        boolean isExist;
                        // Looks first for files/www/<menuId>/<localPath>, then falls back to the
                        // installed record's own localPath. If neither file exists, the record is
                        // dropped from the map and the database. The next tap then finds no record
                        // and takes the doDownLoad branch.
                        String postPath = applicationBean.getMenuId() + "/" + applicationBean.getMenuLocalPath();
                        String path = getActivity().getFilesDir().getPath() + "/" + "www/" + postPath;
                        isExist = Utils.isFileExist(path);
                        if (!isExist) {
                            if (mLocalMenuInfor.get(applicationBean.getMenuId()) == null) {
                                postPath = "aaaadsa";
                            } else {
                                postPath = mLocalMenuInfor.get(applicationBean.getMenuId()).getMenuLocalPath();
                            }
                            path = getActivity().getFilesDir().getPath() + "/" + "www/" + postPath;
                            isExist = Utils.isFileExist(path);
                            if (!isExist) {
                                mLocalMenuInfor.remove(applicationBean.getMenuId());
                                HotpatchDataBaseUtils.delete(applicationBean);
                                return;
                            }
                        }
                        // The relative "www/..." path is loaded inside this fragment instead of
                        // starting a new activity.
                        loadApplicationUrl("www/" + postPath);
                    } else {
                        doOpenNativePage(applicationBean, extra);
                    }
                }
            } else {
                doDownLoad(applicationBean, progressbar, rltContinue, extra);
            }
        }
    }

    /**
     * Does nothing when the resource URL is empty. Otherwise it records the click and starts the
     * web activity with the URL, toolbar flag, title and menu type.
     */
    protected void doOpenOnlinePage(ApplicationBean applicationBean, @Nullable JSONObject extra) {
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
     * Uses the same two-step file lookup and record cleanup as openOrDownloadPage and returns
     * silently when the package files are missing. It launches only if the database still lists
     * the menu. For menuId "m1" and localPath "index.html", target_url becomes "www/m1/index.html"
     * and target_path becomes "<filesDir>/www/m1".
     */
    protected void doOpenNativePage(ApplicationBean applicationBean, @Nullable JSONObject object) {
        String postPath = applicationBean.getMenuId() + "/" + applicationBean.getMenuLocalPath();
        String path = getActivity().getFilesDir().getPath() + "/" + "www/" + postPath;
        boolean isExist = Utils.isFileExist(path);
        if (!isExist) {
            if (mLocalMenuInfor.get(applicationBean.getMenuId()) == null) {
                postPath = "aaaadsa";
            } else {
                postPath = mLocalMenuInfor.get(applicationBean.getMenuId()).getMenuLocalPath();
            }
            path = getActivity().getFilesDir().getPath() + "/" + "www/" + postPath;
            isExist = Utils.isFileExist(path);
            if (!isExist) {
                mLocalMenuInfor.remove(applicationBean.getMenuId());
                HotpatchDataBaseUtils.delete(applicationBean);
                return;
            }
        }
        if (HotpatchDataBaseUtils.isMenuExist(applicationBean)) {
            menuClickStatistics(applicationBean.getMenuId());
            Intent intent = new Intent(Utils.getContext(), BaseOpenNativeActivity.class);
            intent.putExtra("target_url", "www/" + postPath);
            intent.putExtra("hide_toolbar", applicationBean.getIsCoverNavBar());
            intent.putExtra("title", applicationBean.getMenuName());
            intent.putExtra("target_path", getActivity().getFilesDir().getAbsolutePath().concat("/www/").concat(applicationBean.getMenuId()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The menu id and name are saved to shared preferences before the activity starts.
            SharedPreferenceUtils.setMenuId(applicationBean.getMenuId());
            SharedPreferenceUtils.setMenuName(applicationBean.getMenuName());
            startActivity(intent);
        }
    }

    /**
     * Posts a usage record {"menuId": ...} with the stored token. The null callback means the
     * response is ignored, and a JSONException is only printed.
     */
    protected void menuClickStatistics(String menuId) {
        try {
            JSONObject object = new JSONObject();
            object.put("menuId", menuId);
            OkHttpClientManager.postAsyn(new HttpInfoBean("i/api/application/usage", "POST", SharedPreferenceUtils.getToken(), object.toString()), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works as a three-state toggle driven by view visibility. If the progress bar is showing, it
     * sends a pause and shows the continue button. If the continue button is showing, it sends a
     * resume and swaps them back. If neither is showing, it asks the user to confirm the download.
     * Nothing happens when the resource is empty or the fragment has no activity.
     */
    private void doDownLoad(ApplicationBean applicationBean, UpdateProgressbar progressbar, RelativeLayout rltContinue, @Nullable JSONObject extra) {
        //下载
        if (!StringUtils.isEmpty(applicationBean.getMenuResource()) && getActivity() != null) {
            if (intentDownload == null) {
                intentDownload = new Intent(getActivity(), DownloadService.class);
            }

            // Set before every command, so the service always receives the current list snapshot.
            intentDownload.putExtra("resultAppList", resultAppList);
            if (progressbar.getVisibility() == View.VISIBLE) {
                intentDownload.putExtra("MSG", DownloadService.MSG_PAUSE);
                intentDownload.putExtra("ApplicationBean", applicationBean);
                getActivity().startService(intentDownload);
                progressbar.setVisibility(View.GONE);
                rltContinue.setVisibility(View.VISIBLE);
            } else {
                if (rltContinue.getVisibility() == View.VISIBLE) {
                    //继续下载
                    intentDownload.putExtra("MSG", DownloadService.MSG_RESUME);
                    intentDownload.putExtra("ApplicationBean", applicationBean);
                    getActivity().startService(intentDownload);
                    progressbar.setVisibility(View.VISIBLE);
                    rltContinue.setVisibility(View.GONE);
                    return;
                }
                showDialog(applicationBean, extra);
            }
        }
    }

    /**
     * The title and positive button depend on whether the database already has this menu: an
     * update or a first download. The remark appears only when the force flag is "Y". The dialog
     * cannot be dismissed by back or an outside touch, so the user must choose one of the two
     * buttons.
     */
    private void showDialog(final ApplicationBean applicationBean, @Nullable JSONObject extra) {
        TipDialog.Builder builder = new TipDialog.Builder(getActivity());
        String remark = null;
        String posString;
        if (HotpatchDataBaseUtils.isMenuExist(applicationBean)) {
            builder.setTitle("发现新版本");
            posString = "马上更新";
            if (applicationBean.getmIsForceUpdate() != null && applicationBean.getmIsForceUpdate().equals("Y")) {
                remark = "提示：重要变更，更新后方可使用";
            }
        } else {
            builder.setTitle("下载应用");
            posString = "立即下载";
        }
        builder.setRemark(remark);
        builder.setContent(applicationBean.getMenuVersionDesc())
                .setPositiveButton(posString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        download(applicationBean);
                    }
                });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A null or "Y" force flag only closes the dialog. Any other value closes it and
                // then opens the currently installed copy, using the same path rules as
                // openOrDownloadPage.
                if (applicationBean.getmIsForceUpdate() == null || applicationBean.getmIsForceUpdate().equals("Y")) {
                    dialogInterface.dismiss();
                } else {
                    dialogInterface.dismiss();
                    //组件打开方式
                    if (ConfigurableContants.RY_ORDER_APPLICATION.equals(applicationBean.getMenuName())) {
                        boolean isExist;
                        String postPath = applicationBean.getMenuId() + "/" + applicationBean.getMenuLocalPath();
                        String path = getActivity().getFilesDir().getPath() + "/" + "www/" + postPath;
                        isExist = Utils.isFileExist(path);
                        if (!isExist) {
                            if (mLocalMenuInfor.get(applicationBean.getMenuId()) == null) {
                                postPath = "aaaadsa";
                            } else {
                                postPath = mLocalMenuInfor.get(applicationBean.getMenuId()).getMenuLocalPath();
                            }
                            path = getActivity().getFilesDir().getPath() + "/" + "www/" + postPath;
                            isExist = Utils.isFileExist(path);
                            if (!isExist) {
                                mLocalMenuInfor.remove(applicationBean.getMenuId());
                                HotpatchDataBaseUtils.delete(applicationBean);
                                return;
                            }
                        }
                        loadApplicationUrl("www/" + postPath);
                    } else {
                        doOpenNativePage(applicationBean, extra);
                    }
                }
            }
        });
        TipDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the shared-package notice first, then sends MSG_START. This is reached only from the
     * dialog built in doDownLoad, which has already created intentDownload.
     */
    private void download(ApplicationBean applicationBean) {
        showOneZipToMulAppTip(applicationBean);
        intentDownload.putExtra("MSG", DownloadService.MSG_START);
        intentDownload.putExtra("ApplicationBean", applicationBean);
        getActivity().startService(intentDownload);
    }

    /**
     * Shown only when two or more applications share the package. With A and B the text names
     * "A、B". With A, B and C it names only the first two, followed by "等".
     */
    private void showOneZipToMulAppTip(ApplicationBean applicationBean) {
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplications(applicationBean);
        if (sameUrlAppList.size() > 1) {
            String preTip = sameUrlAppList.get(0).getMenuName() + "、" + sameUrlAppList.get(1).getMenuName();
            if (sameUrlAppList.size() > 2) preTip += "等";
            String content = preTip + "功能共用同一个资源包，将一起更新（不会多消耗流量）";
            TipDialog dialog = new TipDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setContent(content)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        }

    }

    private ArrayList<ApplicationBean> getSameUrlApplications(ApplicationBean targetApplication) {
        return applicationBeanBiz.getSameUrlApplications(targetApplication);
    }

    /**
     * Hides both views for every application in the group, skipping menuIds whose progress bar the
     * subclass does not return.
     */
    @Override
    public void dismissProgressBar(String menuId) {
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
        for (ApplicationBean applicationBean : sameUrlAppList) {
            UpdateProgressbar progressbar = getProgressBar(applicationBean.getMenuId());
            RelativeLayout rltContinue = getRltContinueBtn(applicationBean.getMenuId());
            if (progressbar == null) continue;
            progressbar.setVisibility(View.GONE);
            rltContinue.setVisibility(View.GONE);
        }
    }

    /**
     * Callers skip a null result, so entries not currently displayed can return null.
     */
    protected abstract UpdateProgressbar getProgressBar(String menuId);

    /**
     * Returns the continue control that is shown while a download is paused.
     */
    protected abstract RelativeLayout getRltContinueBtn(String menuId);

    @Override
    public void showProgressBar(String menuId) {
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
        for (ApplicationBean applicationBean : sameUrlAppList) {
            UpdateProgressbar progressbar = getProgressBar(applicationBean.getMenuId());
            if (progressbar == null) continue;
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forces each group member into the downloading look: progress bar visible and continue button
     * hidden. All members of a shared package therefore show the same progress value.
     */
    @Override
    public void updateProgress(String menuId, int progress) {
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
        for (ApplicationBean applicationBean : sameUrlAppList) {
            UpdateProgressbar progressbar = getProgressBar(applicationBean.getMenuId());
            RelativeLayout rltContinue = getRltContinueBtn(applicationBean.getMenuId());

            if (progressbar != null && progressbar.getVisibility() != View.VISIBLE) {
                progressbar.setVisibility(View.VISIBLE);
            }

            if (rltContinue != null && rltContinue.getVisibility() == View.VISIBLE) {
                rltContinue.setVisibility(View.GONE);
            }
            if (progressbar != null) {
                progressbar.setProgress(progress);
            }
        }

    }

    /**
     * Reloads the installed map, then adds each group member to it directly so taps made before
     * the query callback already see the package. A local path that lacks the menuId gets it as a
     * prefix: menuId "m1" with "index.html" becomes "m1/index.html", while "m1/index.html" is left
     * unchanged.
     */
    @Override
    public void onSuccess(String menuId) {

        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
        initLocalMenuInfor();
        for (ApplicationBean applicationBean : sameUrlAppList) {
            if (!StringUtils.isEmpty(applicationBean.getMenuLocalPath()) && menuId != null && !applicationBean.getMenuLocalPath().contains(menuId)) {
                String menuLocalPath = menuId + "/" + applicationBean.getMenuLocalPath();
                applicationBean.setMenuLocalPath(menuLocalPath);
            }
            if (mLocalMenuInfor != null) {
                mLocalMenuInfor.put(applicationBean.getMenuId(), applicationBean);
            }
            // The first RY_ORDER_APPLICATION member found is loaded in place if its file exists,
            // and the loop then stops.
            if (ConfigurableContants.RY_ORDER_APPLICATION.equals(applicationBean.getMenuName())) {
                boolean isExist;
                String postPath = applicationBean.getMenuId() + "/" + applicationBean.getMenuLocalPath();
                String path = getActivity().getFilesDir().getPath() + "/" + "www/" + postPath;
                isExist = Utils.isFileExist(path);
                if (!isExist) {
                    if (mLocalMenuInfor.get(applicationBean.getMenuId()) == null) {
                        postPath = "aaaadsa";
                    } else {
                        postPath = mLocalMenuInfor.get(applicationBean.getMenuId()).getMenuLocalPath();
                    }
                    path = getActivity().getFilesDir().getPath() + "/" + "www/" + postPath;
                }
                if (Utils.isFileExist(path)) {
                    loadApplicationUrl("www/" + postPath);
                }
                break;
            }
        }
    }

    /**
     * This hook is empty here. It receives either a resource URL or a relative "www/..." path for
     * RY_ORDER_APPLICATION entries, and a subclass overrides it to display them.
     */
    protected void loadApplicationUrl(String resourcePath) {

    }

    /**
     * Switches each group member to the paused look and skips any entry missing either view.
     */
    @Override
    public void onDownloadPause(String menuId) {
        ArrayList<ApplicationBean> sameUrlAppList = getSameUrlApplicationsByMenuId(menuId);
        for (ApplicationBean applicationBean : sameUrlAppList) {
            UpdateProgressbar progressbar = getProgressBar(applicationBean.getMenuId());
            RelativeLayout rltContinue = getRltContinueBtn(applicationBean.getMenuId());
            if (progressbar == null || rltContinue == null) continue;
            progressbar.setVisibility(View.GONE);
            rltContinue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a toast is shown; the progress and continue views keep their current visibility.
     */
    @Override
    public void onFail(String menuId) {
        Toast.makeText(getActivity(), "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns an empty list before setResultAppList has been called, so broadcast callbacks that
     * arrive early change no views.
     */
    private ArrayList<ApplicationBean> getSameUrlApplicationsByMenuId(String menuId) {
        return applicationBeanBiz != null ? applicationBeanBiz.getSameUrlApplicationByMenuId(menuId) : new ArrayList<ApplicationBean>();
    }

    /**
     * Runs a linear search of the contact app list for the first entry with this menuId. It
     * returns null when the list or menuId is null or when nothing matches.
     */
    @Override
    public ApplicationBean getAppicationBeanByMenuId(String menuId) {
        ArrayList<ApplicationBean> appList = applicationBeanBiz.getContactAppList();
        if (appList != null && menuId != null) {
            for (int i = 0; i < appList.size(); i++) {
                if (menuId.equals(appList.get(i).getMenuId())) {
                    return appList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Removes the receiver registered in onResume; each resume creates a new one, so the two must
     * stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(progressReceiver);
    }
}
