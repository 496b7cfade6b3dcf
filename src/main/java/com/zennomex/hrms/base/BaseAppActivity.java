/*
 * Routes a tap on an application and shows its package download for one app at a time.
 * openOrDownloadPage checks maintenance, then the menu type, then the installed version held in
 * mLocalMenuInfor. It ends in a dialog, an online page, the installed native page, or doDownLoad.
 * Downloads run in DownloadService, driven by intents carrying a MSG code. Their "progress"
 * broadcasts come back through ProgressReveiver to the ReceiverListener methods here, which act
 * only for the app set by setApplicationBean and reach the views through the subclass's
 * getProgressBar and getRltContinueBtn. The receiver is registered only between onResume and
 * onPause.
 */
package com.zennomex.hrms.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.ApplicationBean;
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
 * The activity twin of BaseAppFragment: a tap on an app ends in a maintenance dialog, an online
 * page, the installed package or the download flow, whose progress shows on the subclass's views.
 */
public abstract class BaseAppActivity extends BaseSwipeActivity implements ReceiverListener {

    /**
     * The only app whose broadcasts are acted on; while it is null, every broadcast is ignored.
     */
    private ApplicationBean applicationBean;
    /**
     * Created on the first download tap and then reused, so extras from earlier calls stay on it
     * until they are overwritten.
     */
    private Intent intentDownload;
    private ProgressReveiver progressReceiver;
    /**
     * Installed apps by menu id, taken from the hotpatch database. It is null until the query
     * callback has run, and in that state every app counts as not installed.
     */
    private HashMap<String, ApplicationBean> mLocalMenuInfor;

    /** The app this screen offers; progress broadcasts for other apps are ignored. */
    public void setApplicationBean(ApplicationBean applicationBean) {
        this.applicationBean = applicationBean;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so packages installed elsewhere are seen.
        initLocalMenuInfor();
        // A new receiver is made on each resume, and each is paired with the unregister in
        // onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("progress");
        progressReceiver = new ProgressReveiver(this);
        registerReceiver(progressReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(progressReceiver);
    }

    private void initLocalMenuInfor() {
        HotpatchDataBaseUtils.queryAll(new HotpatchDataBaseUtils.IqueryallCallBack() {
            @Override
            public void success(HashMap<String, ApplicationBean> data) {
                // Replaces the whole map, including any entry that doOpenNativePage removed.
                mLocalMenuInfor = data;
            }
        });
    }

    protected void openOrDownloadPage(ApplicationBean applicationBean, UpdateProgressbar progressbar, RelativeLayout rltContinue, @Nullable JSONObject extra) {
        // Maintenance status "start" shows the maintenance text and stops here; nothing else runs.
        if ("start".equals(applicationBean.getMaintenanceStatus())) {//维护中
            new DialogMaintain(this, R.style.Dialog_No_Border).setMaintainMsg(applicationBean.getMaintenanceDescribe()).show();
            return;
        }
        // NATIVE only shows a toast and ONLINE opens the web page. Any other type, including null,
        // is treated as a downloaded package.
        if (applicationBean.getMenuType() != null && applicationBean.getMenuType().equals("NATIVE")) {
            Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
        } else if ("ONLINE".equals(applicationBean.getMenuType())) {
            doOpenOnlinePage(applicationBean);
        } else {
            String menuId = applicationBean.getMenuId();
            // An app that is not installed, or a map not yet loaded, goes straight to the download
            // flow.
            if (mLocalMenuInfor != null && mLocalMenuInfor.get(menuId) != null) {
                String localVersion = mLocalMenuInfor.get(menuId).getMenuVersion();
                // false: the installed copy is older than the server's, so it is downloaded again.
                if (!VersionUtils.compare(applicationBean.getMenuVersion(), localVersion)) {
                    doDownLoad(applicationBean, progressbar, rltContinue, extra);
                } else {
                    doOpenNativePage(applicationBean, extra);
                }
            } else {
                doDownLoad(applicationBean, progressbar, rltContinue, extra);
            }
        }
    }

    private void doOpenOnlinePage(ApplicationBean applicationBean) {
        // With no resource URL the tap does nothing, not even the usage report.
        if (!StringUtils.isEmpty(applicationBean.getMenuResource())) {
            menuClickStatistics(applicationBean.getMenuId());
            Intent intent = new Intent(this, BaseOpenNetViewActivity.class);
            intent.putExtra("target_url", applicationBean.getMenuResource());
            intent.putExtra("hide_toolbar", applicationBean.getIsCoverNavBar());
            intent.putExtra("title", applicationBean.getMenuName());
            intent.putExtra("menu_type", applicationBean.getMenuType());
            startActivity(intent);
        }
    }

    protected void doOpenNativePage(ApplicationBean applicationBean, @Nullable JSONObject extra) {
        // First tries the page in the app's own folder: files/www/<menuId>/<menuLocalPath>.
        String postPath = applicationBean.getMenuId() + "/" + applicationBean.getMenuLocalPath();
        if (!Utils.isFileExist(getFilesDir().getPath() + "/www/" + postPath)) {
            // The page may sit in another app's folder (a shared package): the installed record
            // knows where. Without a file there the record is dropped, so the next tap downloads.
            ApplicationBean local = mLocalMenuInfor == null ? null : mLocalMenuInfor.get(applicationBean.getMenuId());
            postPath = local == null ? null : local.getMenuLocalPath();
            if (postPath == null || !Utils.isFileExist(getFilesDir().getPath() + "/www/" + postPath)) {
                if (mLocalMenuInfor != null) {
                    mLocalMenuInfor.remove(applicationBean.getMenuId());
                }
                HotpatchDataBaseUtils.delete(applicationBean);
                return;
            }
        }
        // Even when the file exists, the page opens only if the database still has the app.
        // target_url is relative, while target_path is always the app's own folder, even when the
        // page was found under another folder.
        if (HotpatchDataBaseUtils.isMenuExist(applicationBean)) {
            menuClickStatistics(applicationBean.getMenuId());
            Intent intent = new Intent(this, BaseOpenNativeActivity.class);
            intent.putExtra("target_url", "www/" + postPath);
            intent.putExtra("hide_toolbar", applicationBean.getIsCoverNavBar());
            intent.putExtra("title", applicationBean.getMenuName());
            intent.putExtra("target_path", getFilesDir().getAbsolutePath().concat("/www/").concat(applicationBean.getMenuId()));
            SharedPreferenceUtils.setMenuId(applicationBean.getMenuId());
            SharedPreferenceUtils.setMenuName(applicationBean.getMenuName());
            startActivity(intent);
        }
    }

    /** Fire-and-forget usage report. */
    protected void menuClickStatistics(String menuId) {
        try {
            JSONObject object = new JSONObject();
            object.put("menuId", menuId);
            // No callback is passed, so nothing here waits for or reads the reply.
            OkHttpClientManager.postAsyn(new HttpInfoBean("i/api/application/usage", "POST", SharedPreferenceUtils.getToken(), object.toString()), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doDownLoad(ApplicationBean applicationBean, UpdateProgressbar progressbar, RelativeLayout rltContinue, @Nullable JSONObject extra) {
        // With no package URL there is nothing to download, and no dialog is shown.
        if (StringUtils.isEmpty(applicationBean.getMenuResource())) {
            return;
        }
        if (intentDownload == null) {
            intentDownload = new Intent(this, DownloadService.class);
        }
        // The app list the screen was opened with: apps sharing the package are recorded too.
        intentDownload.putExtra("resultAppList", getIntent().getStringExtra("resultAppList"));
        // As in BaseAppFragment the views hold the state: a visible bar means running (tap
        // pauses), a visible continue button means paused (tap resumes), neither means idle.
        if (progressbar.getVisibility() == View.VISIBLE) {
            intentDownload.putExtra("MSG", DownloadService.MSG_PAUSE);
            intentDownload.putExtra("ApplicationBean", applicationBean);
            startService(intentDownload);
            // The views switch at once, without waiting for the service's pause broadcast;
            // onDownloadPause later sets the same state again.
            progressbar.setVisibility(View.GONE);
            rltContinue.setVisibility(View.VISIBLE);
        } else if (rltContinue.getVisibility() == View.VISIBLE) {
            intentDownload.putExtra("MSG", DownloadService.MSG_RESUME);
            intentDownload.putExtra("ApplicationBean", applicationBean);
            startService(intentDownload);
            progressbar.setVisibility(View.VISIBLE);
            rltContinue.setVisibility(View.GONE);
        } else {
            showDownloadDialog(applicationBean, extra);
        }
    }

    private void showDownloadDialog(final ApplicationBean applicationBean, @Nullable final JSONObject extra) {
        TipDialog.Builder builder = new TipDialog.Builder(this);
        String remark = null;
        String posString;
        // If the app is already installed this is an update dialog, with a remark only for a
        // forced update ("Y"); otherwise it is a first-download dialog.
        if (HotpatchDataBaseUtils.isMenuExist(applicationBean)) {
            builder.setTitle("发现新版本");
            posString = "马上更新";
            if ("Y".equals(applicationBean.getmIsForceUpdate())) {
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
                        // intentDownload is non-null here because this dialog is only shown from
                        // doDownLoad, after the intent was created.
                        intentDownload.putExtra("MSG", DownloadService.MSG_START);
                        intentDownload.putExtra("ApplicationBean", applicationBean);
                        startService(intentDownload);
                    }
                });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Without a forced update the installed copy opens.
                if (applicationBean.getmIsForceUpdate() != null && !applicationBean.getmIsForceUpdate().equals("Y")) {
                    doOpenNativePage(applicationBean, extra);
                }
            }
        });
        TipDialog dialog = builder.create();
        // The dialog can only be left through its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the views of the app's cell, or null when the screen shows none; each caller below
     * checks for null.
     */
    protected abstract UpdateProgressbar getProgressBar(String menuId);

    protected abstract RelativeLayout getRltContinueBtn(String menuId);

    /** The screen's apps whose package has just been installed; subclasses that open it override. */
    protected void onSuccess(ArrayList<ApplicationBean> applicationBeans) {
    }

    @Override
    public void showProgressBar(String menuId) {
        if (getAppicationBeanByMenuId(menuId) == null) {
            return;
        }
        UpdateProgressbar progressbar = getProgressBar(menuId);
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateProgress(String menuId, int progress) {
        if (getAppicationBeanByMenuId(menuId) == null) {
            return;
        }
        UpdateProgressbar progressbar = getProgressBar(menuId);
        RelativeLayout rltContinue = getRltContinueBtn(menuId);
        // A progress broadcast means the download is running again, so a visible continue button
        // is hidden.
        if (rltContinue != null && rltContinue.getVisibility() == View.VISIBLE) {
            rltContinue.setVisibility(View.GONE);
        }
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
            progressbar.setProgress(progress);
        }
    }

    @Override
    public void dismissProgressBar(String menuId) {
        if (getAppicationBeanByMenuId(menuId) == null) {
            return;
        }
        UpdateProgressbar progressbar = getProgressBar(menuId);
        RelativeLayout rltContinue = getRltContinueBtn(menuId);
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
        if (rltContinue != null) {
            rltContinue.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String menuId) {
        // Reloads the installed map so later taps see the new install, then passes the one app to
        // the subclass hook.
        ApplicationBean installed = getAppicationBeanByMenuId(menuId);
        if (installed == null) {
            return;
        }
        initLocalMenuInfor();
        ArrayList<ApplicationBean> applicationBeans = new ArrayList<>();
        applicationBeans.add(installed);
        onSuccess(applicationBeans);
    }

    @Override
    public void onDownloadPause(String menuId) {
        if (getAppicationBeanByMenuId(menuId) == null) {
            return;
        }
        UpdateProgressbar progressbar = getProgressBar(menuId);
        RelativeLayout rltContinue = getRltContinueBtn(menuId);
        // Both views are needed; if either is missing, nothing changes.
        if (progressbar == null || rltContinue == null) {
            return;
        }
        progressbar.setVisibility(View.GONE);
        rltContinue.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFail(String menuId) {
        if (getAppicationBeanByMenuId(menuId) != null) {
            Toast.makeText(this, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ApplicationBean getAppicationBeanByMenuId(String menuId) {
        // Matches on menu id only, and a null id never matches.
        if (applicationBean != null && menuId != null && menuId.equals(applicationBean.getMenuId())) {
            return applicationBean;
        }
        return null;
    }
}
