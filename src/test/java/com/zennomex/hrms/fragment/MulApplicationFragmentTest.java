/*
 * Robolectric tests of the apps page (MulApplicationFragment) in MainActivity, on the server and
 * helpers inherited from AppScreens. The tests cover the app grid and banner, online apps, local
 * packages that are downloaded, paused and resumed, organisation switching with a maintenance
 * notice, the optional and forced app-update dialogs, replies that arrive after the screen is
 * destroyed, and a user with no organisation.
 */
package com.zennomex.hrms.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;

import com.zennomex.hrms.*;
import com.zennomex.hrms.base.*;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.download.*;
import com.zennomex.hrms.utils.cache.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MulApplicationFragmentTest extends AppScreens {

    @Test
    public void appsPageOpensOnlineAppDownloadsOfflineAppAndSwitchesOrganisation() throws Exception {
        // M201 is put under maintenance before the page loads; its notice shows when its cell is
        // clicked after switching organisation.
        server.setMenuField("M201", "maintenanceStatus", "start");
        server.setMenuField("M201", "maintenanceDescribe", "调度维护中");
        // Seeds an old local record for M102 at 1.0.0, so opening the expense app offers an update
        // first.
        HotpatchDataBaseUtils.replace(app("M102", "1.0.0"), "M102/index.html");
        ViewGroup grid = openApps();
        assertEquals(Arrays.asList("公告", "报销", "考勤打卡", "全部"), names(grid));
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner).getVisibility());
        ((ViewGroup) main.findViewById(R.id.view_banner_pager)).getChildAt(1).performClick();
        Intent ad = next(BaseOpenNetViewActivity.class);
        assertEquals(server.baseUrl() + "mapp/culture/index.html", ad.getStringExtra("target_url"));
        assertEquals("企业文化月", ad.getStringExtra("title"));
        assertEquals("示例科技有限公司", text(R.id.txt_title));
        // No dialog at start: the server's default version gives no update prompt.
        assertNull(ShadowDialog.getLatestDialog());
        cell(grid, "考勤打卡").performClick();
        // Clicking this cell only shows a toast and starts nothing.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        cell(grid, "公告").performClick();
        assertEquals(server.baseUrl() + "mapp/notice/index.html", next(BaseOpenNetViewActivity.class).getStringExtra("target_url"));
        // Opening an online app counts its use on the server, stored as JSON from menu id to
        // count.
        Backend.waitFor(() -> server.userField("10001", "usage").equals("{\"M101\":1}"));

        cell(grid, "报销").performClick();
        // Declining the update removes the old record, so the next click offers a fresh download
        // instead.
        dialog("发现新版本").findViewById(R.id.dialog_tip_negative).performClick();
        assertFalse(HotpatchDataBaseUtils.isMenuExist(app("M102", null))); // old copy's files are gone: record dropped
        cell(grid, "报销").performClick();
        dialog("下载应用").findViewById(R.id.dialog_tip_positive).performClick();
        assertTrue(text(dialog("提示"), R.id.dialog_tip_content).startsWith("报销、报销审批"));
        runDownload(DownloadService.MSG_START);
        File files = main.getFilesDir();
        assertTrue(new File(files, "www/M102/approve.html").isFile());
        cell(grid, "报销").performClick();
        Intent local = next(BaseOpenNativeActivity.class);
        assertEquals("www/M102/index.html", local.getStringExtra("target_url"));
        ActivityController<BaseOpenNativeActivity> page = Robolectric.buildActivity(BaseOpenNativeActivity.class, local).setup();
        WebView web = page.get().findViewById(R.id.base_cordova_webview);
        assertEquals("file://" + files + "/www/M102/index.html", shadowOf(web).getLastLoadedUrl());
        page.destroy();

        // The title row opens an organisation popup; its second entry switches to 1002, which the
        // static CURRENT_ORG_ID holds, and the grid reloads with that organisation's apps.
        main.findViewById(R.id.rlt_app).performClick();
        ViewGroup orgs = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        orgs.getChildAt(1).performClick();
        assertEquals("1002", MulApplicationFragment.CURRENT_ORG_ID);
        assertEquals("示例物流有限公司", text(R.id.txt_title));
        Backend.waitFor(() -> names(grid).contains("车辆调度"));
        cell(grid, "车辆调度").performClick();
        assertEquals("调度维护中", text(ShadowDialog.getLatestDialog(), R.id.dialog_maintain_msg));
    }

    @Test
    public void anInterruptedDownloadPausesAndResumes() throws Exception {
        // Saving an unfinished download record before the page opens makes the cell show its
        // progress bar from the start.
        new DownloadInfoDAO(RuntimeEnvironment.getApplication()).save(new FileInfo(
                server.baseUrl() + "files/packages/expense.zip", "M102", 4096, 1024, FileInfo.STATUS_DOWNLOADING));
        View expense = cell(openApps(), "报销");
        assertEquals(View.VISIBLE, expense.findViewById(R.id.progress).getVisibility());
        expense.performClick();
        runDownload(DownloadService.MSG_PAUSE);
        assertEquals(View.VISIBLE, expense.findViewById(R.id.rlt_continue).getVisibility());
        expense.performClick();
        runDownload(DownloadService.MSG_RESUME);
        assertEquals(View.GONE, expense.findViewById(R.id.rlt_continue).getVisibility());
        assertTrue(new File(main.getFilesDir(), "www/M102/index.html").isFile());
    }

    @Test
    public void aNewerAppVersionOnTheServerAsksToUpdate() throws Exception {
        // With 1.0.10 over 1.0.0 the dialog can be closed; its bottom button opens the download
        // page and dismisses the dialog.
        server.setAppVersion("1.0.10", "1.0.0");
        openApps();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, update.findViewById(R.id.dialog_maintain_close).getVisibility());
        update.findViewById(R.id.dialog_maintain_bottom).performClick();
        assertEquals(server.baseUrl() + "mapp/download/index.html", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(update.isShowing());

        // With 1.1.0 over 1.0.8 (above the app's 1.0.7) the new activity's dialog is forced: the
        // bottom button leaves it showing, it cannot be cancelled, and the activity does not
        // finish.
        server.setAppVersion("1.1.0", "1.0.8");
        MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for a dialog other than the first one.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != update);
        Dialog must = ShadowDialog.getLatestDialog();
        must.findViewById(R.id.dialog_maintain_bottom).performClick();
        assertTrue(must.isShowing() && !shadowOf(must).isCancelable() && !forced.isFinishing());
    }

    @Test
    public void repliesAfterTheMainScreenClosedReachNoPage() throws Exception {
        server.setAppVersion("1.0.10", "1.0.0");
        Backend.login("13800000001", "123456");
        synchronized (server) { // the server answers once the screen is gone
            // Holding the server's lock while the activity is built and destroyed keeps its
            // replies back until the screen is gone; waitForReplies then lets them arrive, and
            // none of them may open a dialog.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        Backend.waitForReplies();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aUserWithoutOrganisationGetsAnEmptyAppsPage() throws Exception {
        Backend.login("13800000005", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The organisation list cached as an empty JSON array marks the end of loading; the grid
        // then has no children.
        Backend.waitFor(() -> "[]".equals(ACache.get(main).getAsString("ORG_LIST")));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.id_application_recyclerview)).getChildCount());
    }
}
