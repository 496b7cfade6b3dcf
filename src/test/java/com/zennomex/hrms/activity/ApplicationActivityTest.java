/*
 * Robolectric tests of the all-applications screen. The first drives its grids in manage mode with
 * a drag and item taps, then checks the order the server stored and the order the main screen
 * shows once it gets the result back. The second checks the maintenance and update dialogs, then
 * follows the sub-app list through a download until a tap opens the installed page. The backend,
 * the main activity and the intent that started the all-apps screen come from AppScreens, and each
 * test calls openAll before using them.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.zennomex.hrms.*;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest extends AppScreens {
    /**
     * Dispatches one touch event five pixels inside the cell at a child position, so the cell must
     * already be laid out; position counts visible children, not adapter items. Every call passes
     * a down time of zero, so DOWN, MOVE and UP share one gesture.
     */
    private static void touch(GridView grid, int action, int position) {
        View cell = grid.getChildAt(position);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, cell.getX() + 5, cell.getY() + 5, 0));
    }

    @Test
    public void managedCommonAppsAreSavedAndShownInTheirOrderOnTheAppsPage() throws Exception {
        ApplicationActivity all = openAll();
        GridView common = all.findViewById(R.id.id_all_application_gridview);
        assertEquals(Arrays.asList("公告", "报销", "考勤打卡"), names(common));
        ViewGroup list = all.findViewById(R.id.id_all_application_recyclerview);
        assertEquals(Arrays.asList("公告", "报销", "报销审批", "考勤打卡", "薪资查询"), names(list));
        assertEquals("人事", ((TextView) list.getChildAt(4).findViewById(R.id.txt_catalogue)).getText().toString());
        // Manage mode goes on first. The press on the third common app is held for a second of
        // looper time before moving to position 0, and the check further down expects that app to
        // come first.
        all.findViewById(R.id.id_ap_manage_tv_manage).performClick();
        touch(common, MotionEvent.ACTION_DOWN, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(common, MotionEvent.ACTION_MOVE, 0);
        touch(common, MotionEvent.ACTION_UP, 0);
        // After the move the common order is 考勤打卡, 公告, 报销. Tapping position 1 drops 公告, and
        // tapping 报销审批 in the list appends it, which gives the three names asserted next.
        common.performItemClick(common.getChildAt(1), 1, 0);
        cell(list, "报销审批").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("考勤打卡", "报销", "报销审批"), names(common));
        // Leaving manage mode saves the order. The test waits for RESULT_OK before reading
        // commonMenus, which holds the new order as menu ids under key 1001.
        all.findViewById(R.id.id_ap_manage_tv_manage).performClick();
        Backend.waitFor(() -> shadowOf(all).getResultCode() == Activity.RESULT_OK);
        assertEquals("{\"1001\":[\"M104\",\"M102\",\"M103\"]}", server.userField("10001", "commonMenus"));

        // The result goes back to the main screen, whose grid is expected to show the three common
        // apps followed by a trailing 全部 entry.
        shadowOf(main).receiveResult(allIntent, Activity.RESULT_OK, null);
        ViewGroup grid = main.findViewById(R.id.id_application_recyclerview);
        Backend.waitFor(() -> names(grid).equals(Arrays.asList("考勤打卡", "报销", "报销审批", "全部")));
    }

    @Test
    public void maintenanceOldInstallsAndSubAppDownloadsFollowTheRules() throws Exception {
        // A stored record for M103 at 1.0.0 makes the later tap on 报销审批 find an old install, so
        // the new-version dialog is expected instead of the page.
        HotpatchDataBaseUtils.replace(app("M103", "1.0.0"), "M103/approve.html");
        ViewGroup list = openAll().findViewById(R.id.id_all_application_recyclerview);
        // The backend marks this app as under maintenance, so the tap shows the maintenance dialog
        // with the server's message.
        cell(list, "薪资查询").performClick();
        assertEquals("薪资系统维护中，预计今晚 22:00 恢复", text(ShadowDialog.getLatestDialog(), R.id.dialog_maintain_msg));
        cell(list, "报销审批").performClick();
        assertEquals("提示：重要变更，更新后方可使用", text(dialog("发现新版本"), R.id.dialog_tip_remark));

        // Builds the sub-app screen for group index 0 with the same serialized app list that the
        // all-apps screen received.
        Intent sub = new Intent(main, SubAppActivity.class).putExtra("index", 0)
                .putExtra("resultAppList", allIntent.getStringExtra("resultAppList"));
        SubAppActivity subApps = Robolectric.buildActivity(SubAppActivity.class, sub).setup().get();
        ViewGroup apps = subApps.findViewById(R.id.rv_sub_app);
        assertEquals(Arrays.asList("公告", "报销", "报销审批"), names(apps));
        cell(apps, "报销审批").performClick();
        // Accepting the update hands off to DownloadService. runDownload drives its start message,
        // and the test then expects a local record for M102.
        dialog("发现新版本").findViewById(R.id.dialog_tip_positive).performClick();
        runDownload(DownloadService.MSG_START);
        assertTrue(HotpatchDataBaseUtils.isMenuExist(app("M102", null)));
        cell(apps, "报销审批").performClick();
        Intent page = started(shadowOf(subApps).getNextStartedActivity(), BaseOpenNativeActivity.class);
        assertEquals("www/M103/approve.html", page.getStringExtra("target_url"));
    }
}
