/*
 * Tests the two web containers for app pages: an online page loaded from a URL, and an offline
 * page installed onto the device. The online test checks where a bearer token header is attached
 * and how URLs are completed. The offline test installs an app from the apps page, then drives its
 * bridge calls for NFC and RFID reads. The server, the main screen and the helpers for apps,
 * dialogs, downloads and next screens come from AppScreens.
 */
package com.zennomex.hrms.base;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.*;

import com.supoin.rfidservice.sdk.ModuleController;
import com.zennomex.hrms.*;
import com.zennomex.hrms.download.DownloadService;
import com.zennomex.hrms.service.PlayRFIDMusicService;
import com.zennomex.hrms.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.net.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebContainersTest extends AppScreens {

    @Test
    public void onlinePageSendsTheTokenOnlyToTheAuthorizePage() throws Exception {
        Backend.login("13800000001", "123456");
        String dispatch = server.baseUrl() + "mapp/dispatch/index.html";
        WebPage page = WebPage.online(dispatch, "车辆调度", "Y");
        assertEquals(dispatch, page.web.getLastLoadedUrl());
        // A plain app URL loads with no extra headers, and hide_toolbar "Y" hides the header bar.
        assertNull(page.web.getLastAdditionalHttpHeaders());
        assertEquals(View.GONE, page.activity.findViewById(R.id.base_cordova_header_bar).getVisibility());

        page = WebPage.online(Utils.getPreFromBaseUrl() + "/app-back/oauth/authorize?client_id=client&response_type=code&redirect_uri="
                + URLEncoder.encode(dispatch, "UTF-8"), "车辆调度", "N");
        assertEquals("车辆调度", page.title());
        // Only the authorize URL gets an Authorization header, which carries the stored token.
        String bearer = page.web.getLastAdditionalHttpHeaders().get("Authorization");
        assertEquals("Bearer " + SharedPreferenceUtils.getToken(), bearer);
        HttpURLConnection load = (HttpURLConnection) new URL(page.web.getLastLoadedUrl()).openConnection();
        // The test replays the load itself with redirects turned off, so it can check the 302 and
        // its Location back to the dispatch page with a code.
        load.setInstanceFollowRedirects(false);
        load.setRequestProperty("Authorization", bearer);
        assertEquals(302, load.getResponseCode());
        assertTrue(load.getHeaderField("Location").startsWith(dispatch + "?code="));
        assertEquals("http://www.example.com/app", WebPage.online("www.example.com/app", "", "N").web.getLastLoadedUrl());
        page = new WebPage(new Intent(Utils.getContext(), BaseOpenNetViewActivity.class).putExtra("title", "公告"));
        assertEquals("公告", page.title());
        // Without a target_url, the title is still shown but nothing is loaded.
        assertNull(page.web.getLastLoadedUrl());
    }

    /** 质检 (organisation 1002) is installed from the apps page; tags reach its page through the NFC and RFID stand-ins. */
    @Test
    public void offlinePageReadsNfcAndRfidTags() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ViewGroup grid = openApps();
        main.findViewById(R.id.rlt_app).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        Backend.waitFor(() -> names(grid).contains("质检"));
        cell(grid, "质检").performClick();
        dialog("下载应用").findViewById(R.id.dialog_tip_positive).performClick();
        // The first tap only offers the download; once the download has run, the second tap opens
        // the installed page from the app's files directory.
        runDownload(DownloadService.MSG_START);
        cell(grid, "质检").performClick();
        WebPage page = new WebPage(next(BaseOpenNativeActivity.class));
        assertEquals("file://" + app.getFilesDir() + "/www/M203/index.html", page.web.getLastLoadedUrl());
        assertTrue(new File(app.getFilesDir(), "www/M203/index.html").isFile());
        assertEquals("质检", page.title());
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.base_cordova_header_bar).getVisibility());

        // readNfc gives no reply at once. The reply comes when a tag intent reaches the activity,
        // with each ID byte shown as two upper-case hex digits.
        assertNull(page.call("BaseBridge", "readNfc", "{}"));
        page.controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{4, 0x5A, -61}));
        assertEquals("ok {\"nfcInfo\":\"045AC3\"}", page.awaitReply());

        assertEquals("ok {\"isExistRFID\":\"N\"}", page.call("BaseBridge", "isExistRFID", "{}"));
        PackageInfo rfidService = new PackageInfo();
        rfidService.packageName = ModuleController.SERVICE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(rfidService);
        // Cycling through stop and resume, then draining the main looper, lets the page see the
        // newly installed RFID service package.
        page.controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok {\"isExistRFID\":\"Y\"}", page.call("BaseBridge", "isExistRFID", "{}"));
        // Pairs of tag data and expected reply, where null means no tag; trailing asterisks are
        // dropped, and spaces or punctuation give the format error.
        String[] reads = {"E2003412AB***", "ok {\"rfidEpc\":\"E2003412AB\"}", null, "ko 读取标签失败", "E200 34!", "ko 读取标签失败，标签格式错误！"};
        for (int i = 0; i < reads.length; i += 2) {
            ModuleController.holdTag(reads[i] == null ? null : reads[i].getBytes("UTF-8"));
            assertNull(page.call("BaseBridge", "readRFID", "{}"));
            // A key-down with code 261 triggers the pending read; each read, failed or not, starts
            // the sound service.
            page.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, 0, 0, 0, 0, 261));
            assertEquals(reads[i + 1], page.awaitReply());
            assertEquals(PlayRFIDMusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }
}
