/*
 * Robolectric tests of the Me tab, using main, server and the helpers openApps, cell, names,
 * dialog, next, text and runDownload that this class inherits from AppScreens. openMe opens the
 * apps page first, then the Me tab, and waits until its app grid is filled. The tests check the
 * profile text against server data, download and open local packages from that grid, flip the
 * image-compression and fingerprint switches, run the update check, and click the detail rows to
 * check the activities and intents they start.
 */
package com.zennomex.hrms.fragment;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.*;
import android.widget.*;

import com.jrmf360.rylib.JrmfWalletActivity;
import com.zennomex.hrms.*;
import com.zennomex.hrms.activity.*;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.download.*;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends AppScreens {

    /**
     * openApps comes first, so main and the logged-in session exist; the Me grid is ready once it
     * lists exactly the two expense apps, in that order.
     */
    private ViewGroup openMe() throws Exception {
        openApps();
        main.findViewById(R.id.id_mebtn).performClick();
        ViewGroup apps = main.findViewById(R.id.lyt_application_container);
        Backend.waitFor(() -> names(apps).equals(Arrays.asList("报销", "报销审批")));
        return apps;
    }

    /**
     * Clicks a view on main and returns the intent that the click started, as next reads it for
     * type.
     */
    private Intent click(int id, Class<?> type) {
        main.findViewById(id).performClick();
        return next(type);
    }

    @Test
    public void mePageShowsTheProfileDownloadsMyAppAndOpensItsRows() throws Exception {
        server.setMenuField("M103", "menuType", null); // no type: a local package like the others
        ViewGroup apps = openMe();
        assertEquals("张三 Android 工程师 13800000001 当前版本:1.0.7", text(R.id.id_me_name) + " " + text(R.id.id_me_position)
                + " " + text(R.id.id_txt_me_account) + " " + text(R.id.id_me_version));
        assertEquals("示例科技有限公司 移动组 zhangsan@example.com 13800000001 010-88880001", text(R.id.txtRootUnitName) + " "
                + text(R.id.txtUnitName) + " " + text(R.id.txtEmail) + " " + text(R.id.txtMobile) + " " + text(R.id.txtPhone));
        // The approve app is not installed, so clicking it asks to download; the following tip
        // lists both apps the package holds, and runDownload drives the download service through
        // MSG_START.
        cell(apps, "报销审批").performClick();
        dialog("下载应用").findViewById(R.id.dialog_tip_positive).performClick();
        assertTrue(text(dialog("提示"), R.id.dialog_tip_content).startsWith("报销、报销审批"));
        runDownload(DownloadService.MSG_START);
        // Once the package is on disk, the other app opens locally from the www/M103 folder.
        cell(apps, "报销").performClick();
        assertEquals("www/M103/index.html", next(BaseOpenNativeActivity.class).getStringExtra("target_url"));

        // With the server's default version, the update row reports that there is no new version.
        main.findViewById(R.id.rlt_update).performClick();
        assertEquals("暂无新版本", text(ShadowDialog.getLatestDialog(), R.id.dialog_maintain_msg));
        // The wallet intent is started as its own activity, and exactly one view in it reads as
        // not opened.
        Activity wallet = Robolectric.buildActivity(JrmfWalletActivity.class, click(R.id.rlt_my_wallet, JrmfWalletActivity.class)).setup().get();
        ArrayList<View> unpaid = new ArrayList<>();
        wallet.getWindow().getDecorView().findViewsWithText(unpaid, "未开通", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, unpaid.size());
        ListView collected = Robolectric.buildActivity(MyCollectionActivity.class, click(R.id.rlt_collection, MyCollectionActivity.class))
                .setup().get().findViewById(R.id.lsv_collection);
        // The collection screen loads ten entries from the server.
        Backend.waitFor(() -> collected.getCount() == 10);

        // The name is changed on the server first; the profile screen fetches it and finishes with
        // RESULT_OK, and passing that result to main makes the Me tab show the new name.
        server.setUserField("10001", "empName", "张三丰");
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, click(R.id.id_me_icon, UserInfoActivity.class)).setup().get();
        Backend.waitFor(() -> shadowOf(user).getResultCode() == Activity.RESULT_OK);
        // The profile lists two organisations for this user.
        assertEquals(2, ((ViewGroup) user.findViewById(R.id.lyt_orgs)).getChildCount());
        shadowOf(main).receiveResult(user.getIntent(), Activity.RESULT_OK, shadowOf(user).getResultIntent());
        assertEquals("张三丰", text(R.id.id_me_name));

        // Logout starts LoginActivity, clears the stored token and finishes main.
        click(R.id.me_fragment_tv_logout, LoginActivity.class);
        assertTrue(SharedPreferenceUtils.getToken().isEmpty() && main.isFinishing());
    }

    @Test
    public void theMeTabChosenBeforeTheFirstLayoutShowsThePage() throws Exception {
        Backend.login("13800000001", "123456");
        // Runs create through resume without visible(), so the tab click happens before the first
        // layout; visible() then attaches the window, and the profile must still load.
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        main = started.get();
        main.findViewById(R.id.id_mebtn).performClick();
        started.visible();
        Backend.waitFor(() -> text(R.id.id_me_name).equals("张三"));
    }

    @Test
    public void switchesAPausedDownloadAndTheUpdateCheckFollowTheServer() throws Exception {
        // The app's own version is 1.0.7; 1.0.10 is above it and 1.0.0 below it, which gives an
        // update check that is not forced.
        server.setAppVersion("1.0.10", "1.0.0");
        server.setUserField("10001", "isCompressImage", "false");
        // A download record with STATUS_DOWNLOADING is saved before the page opens, so the page
        // finds an unfinished download.
        new DownloadInfoDAO(RuntimeEnvironment.getApplication()).save(new FileInfo(
                server.baseUrl() + "files/packages/expense.zip", "M102", 4096, 1024, FileInfo.STATUS_DOWNLOADING));
        View approve = cell(openMe(), "报销审批");
        // Compression off on the server gives a stored compressibility of 80; turning the switch
        // on sets 50 at once and writes true back to the server.
        Backend.waitFor(() -> SharedPreferenceUtils.getCompressibility() == 80);
        main.findViewById(R.id.sw_image_compress).performClick();
        assertEquals(50, SharedPreferenceUtils.getCompressibility());
        Backend.waitFor(() -> server.userField("10001", "isCompressImage").equals("true") && SharedPreferenceUtils.getImageCompress());

        // The first click pauses (the continue view shows), the second resumes (it hides), and the
        // package then finishes on disk.
        approve.performClick();
        runDownload(DownloadService.MSG_PAUSE);
        assertEquals(View.VISIBLE, approve.findViewById(R.id.rlt_continue).getVisibility());
        approve.performClick();
        runDownload(DownloadService.MSG_RESUME);
        assertEquals(View.GONE, approve.findViewById(R.id.rlt_continue).getVisibility());
        assertTrue(new File(main.getFilesDir(), "www/M103/approve.html").isFile());

        // Fake fingerprint hardware with one enrolled finger makes the lock switch open
        // FingerprintActivity; passing a successful scan's result to main turns the lock on for
        // this account, and a second click turns it off without a scan.
        ShadowFingerprintManager fingers = Shadow.extract(main.getSystemService(FingerprintManager.class));
        fingers.setIsHardwareDetected(true);
        fingers.setDefaultFingerprints(1);
        Intent toFinger = click(R.id.sw_fingerprint_lock_s, FingerprintActivity.class);
        FingerprintActivity finger = Robolectric.buildActivity(FingerprintActivity.class, toFinger).setup().get();
        fingers.authenticationSucceeds();
        shadowOf(main).receiveResult(toFinger, shadowOf(finger).getResultCode(), null);
        assertTrue(SharedPreferenceUtils.getFingerprintLockStatus("13800000001"));
        main.findViewById(R.id.sw_fingerprint_lock_s).performClick();
        assertFalse(SharedPreferenceUtils.getFingerprintLockStatus("13800000001"));

        // Now the update row shows the server's release notes, and the dialog's bottom button
        // opens the download page.
        main.findViewById(R.id.rlt_update).performClick();
        assertEquals("1.0.7：修复已知问题，优化消息加载速度", text(ShadowDialog.getLatestDialog(), R.id.dialog_maintain_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_maintain_bottom).performClick();
        assertEquals(server.baseUrl() + "mapp/download/index.html", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
