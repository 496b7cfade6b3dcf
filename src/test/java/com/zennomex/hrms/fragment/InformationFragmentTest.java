/*
 * Robolectric tests of the messages tab of MainActivity, run against a BackendServer that setUp
 * starts and tearDown stops around each test. messagesPage logs in, opens the tab and waits until
 * the list and the IM connection are ready, and the other helpers work on the MainActivity it
 * returns. rows, time and badge read what the list and badges show; tap, longPress and addMenu act
 * on the list and menus; network swaps the reported connectivity; serverGet reads server state
 * back with the stored token. messagesPage, rows, tap and serverGet are public static, so other
 * classes can call them.
 */
package com.zennomex.hrms.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennomex.hrms.Backend;
import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.InformationCenterActivity;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.im.activity.ContactActivity;
import com.zennomex.hrms.im.activity.IMSearchActivity;
import com.zennomex.hrms.im.activity.SecretHomeActivity;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import backend.BackendServer;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest {
    /**
     * Set in setUp from Backend.start() and stopped in tearDown; the tests change its data with
     * setUserField and read it back through serverGet.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in, opens the main screen on the messages tab and waits for the message groups and
     * channels, then for the reloads still in flight (a changed channel list reloads the groups).
     */
    public static ActivityController<MainActivity> messagesPage(String account, int rows) throws Exception {
        // The login must have saved the IM token before MainActivity is built, so the activity
        // starts with it in place; every account in these tests uses the same password.
        Backend.login(account, "123456");
        Backend.waitFor(() -> !SharedPreferenceUtils.getRongYunToken().isEmpty());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking the contact button is what switches main to the messages tab that holds
        // lsv_messages.
        main.get().findViewById(R.id.id_contactbtn).performClick();
        // rows is a lower bound: the wait ends once at least that many rows show and the IM client
        // reports CONNECTED, so messagesPage(account, 4) returns as soon as four rows are in, even
        // if more arrive later.
        Backend.waitFor(() -> list(main.get()).getCount() >= rows
                && RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        Backend.waitForReplies();
        return main;
    }

    /**
     * Looks the list up again on each call, so helpers always act on the view main holds at that
     * moment.
     */
    static ListView list(MainActivity main) {
        return main.findViewById(R.id.lsv_messages);
    }

    /** The rows as shown: "title:unread" (0 when the count is hidden). */
    public static List<String> rows(MainActivity main) {
        ListView lv = list(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Each row is built with a fresh getView(i, null, lv) rather than read from on-screen
            // children, so rows outside the visible area are counted too and the result does not
            // depend on layout.
            View row = lv.getAdapter().getView(i, null, lv);
            TextView count = row.findViewById(R.id.id_infor_item_count);
            rows.add(((TextView) row.findViewById(R.id.id_infor_item_title)).getText() + ":"
                    + (count.getVisibility() == View.VISIBLE ? count.getText() : "0"));
        }
        return rows;
    }

    /**
     * Date text of row i, built the same way as in rows; for the first account's first row it is
     * the label for yesterday.
     */
    static String time(MainActivity main, int i) {
        return ((TextView) list(main).getAdapter().getView(i, null, list(main)).findViewById(R.id.id_infor_item_data)).getText().toString();
    }

    static void network(MainActivity main, NetworkInfo info) {
        // A null info reports no active network; broadcasting CONNECTIVITY_ACTION and idling the
        // main looper makes the receiver run before the caller checks lyt_net_error.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(MainActivity main, String title) {
        // Clicks by the position found from the title, with a null view and id 0, so the item
        // listener has to work from the position alone.
        list(main).performItemClick(null, position(main, title), 0);
    }

    /**
     * A linear search with no upper bound: callers must pass a title that is in the list, since a
     * missing one runs past the last row instead of returning -1.
     */
    static int position(MainActivity main, String title) {
        int i = 0;
        while (!((MessageBean) list(main).getItemAtPosition(i)).getTitle().equals(title)) {
            i++;
        }
        return i;
    }

    /** The badge laid over the view ("" when hidden). */
    static String badge(View target) {
        // The badge is taken as the last child of the target's parent, so this holds only while
        // the badge is added after the target in the same frame.
        ViewGroup frame = (ViewGroup) target.getParent();
        return ((TextView) frame.getChildAt(frame.getChildCount() - 1)).getText().toString();
    }

    static void longPress(MainActivity main, String title, int option) {
        // Calls the long-click listener directly, then clicks entry option in the list inside the
        // newest dialog; in these tests option 0 toggles pinning and option 1 deletes.
        list(main).getOnItemLongClickListener().onItemLongClick(list(main), null, position(main, title), 0);
        Dialog options = ShadowDialog.getLatestDialog();
        ((ListView) ((ViewGroup) options.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, option, 0);
    }

    static void addMenu(MainActivity main, String item) {
        // Opens the add popup, then clicks every row whose title equals item; a title that matches
        // no row clicks nothing, and the caller's next getNextStartedActivity then finds no
        // intent.
        main.findViewById(R.id.img_add).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i).findViewById(R.id.view_popup_item_title)).getText().equals(item)) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /** A GET on the backend stand-in as the logged-in user. */
    public static JSONObject serverGet(BackendServer server, String path) throws Exception {
        // The token saved at login goes in as a bearer header, so the answer is that user's view
        // of the data; path is appended to baseUrl as given, without a leading slash in these
        // tests.
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "Bearer " + SharedPreferenceUtils.getToken()).build();
        // Runs the call synchronously on the test thread and parses the whole body as one JSON
        // object.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    @Test
    public void messagesPageShowsGroupsChannelsBadgesAndEntries() throws Exception {
        // The first account has four rows with one unread each, so the tab badge on bt sums them
        // to 4.
        MainActivity main = messagesPage("13800000001", 4).get();
        assertEquals(Arrays.asList("报销提醒:1", "公司公告:1", "安全运输:1", "企业新闻:1"), rows(main));
        assertEquals("4", badge(main.findViewById(R.id.bt)));
        assertEquals("昨天", time(main, 0));

        // A GROUP message for G002 raises the secret-home badge instead of adding a list row: the
        // list stays at four rows.
        RongIMClient.getInstance().deliverMessage(Conversation.ConversationType.GROUP, "G002", "13800000002", TextMessage.obtain("密"));
        Backend.waitFor(() -> badge(main.findViewById(R.id.img_secret_home)).equals("1"));
        assertEquals(4, rows(main).size());
        main.findViewById(R.id.img_secret_home).performClick();
        Intent secret = shadowOf(main).getNextStartedActivity();
        assertEquals(SecretHomeActivity.class.getName(), secret.getComponent().getClassName());
        // The secret screen receives the held messages as a parcelable list, with G002 first.
        assertEquals("G002", ((MessageBean) secret.getParcelableArrayListExtra("messages").get(0)).getMessageId());

        main.findViewById(R.id.id_infor_fragment_edit).performClick();
        assertEquals(IMSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Both add-menu items open ContactActivity and differ only in the mode extra: 1 for the
        // discussion item, 4 for the group chat item.
        addMenu(main, "发起讨论");
        Intent discussion = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), discussion.getComponent().getClassName());
        assertEquals(1, discussion.getIntExtra("mode", 0));
        addMenu(main, "发起群聊");
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("mode", 0));

        // The current network is kept so the error banner can be cleared later by restoring it.
        NetworkInfo on = main.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network(main, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyt_net_error).getVisibility());
        network(main, on);
        assertEquals(View.GONE, main.findViewById(R.id.lyt_net_error).getVisibility());
        // As a pager re-attaches its page: the view is kept, and so are its one badge and receiver.
        InformationFragment page = (InformationFragment) list(main).getOnItemClickListener();
        // The fragment is fetched as the list's item click listener; detaching and attaching it
        // must leave exactly one MessageReceiver registered, or each incoming broadcast would be
        // handled more than once.
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof InformationFragment.MessageReceiver).count());
        // The secret badge count survives the detach and attach.
        Backend.waitFor(() -> badge(main.findViewById(R.id.img_secret_home)).equals("1"));
    }

    @Test
    public void pinUnpinAndDelete() throws Exception {
        MainActivity main = messagesPage("13800000001", 4).get();
        // Option 0 toggles pinning. Pinning moves a row to the top, and the newest pin goes above
        // older ones; unpinning 企业新闻 returns it to its place among the unpinned rows, which is
        // last.
        longPress(main, "企业新闻", 0);
        assertEquals("企业新闻:1", rows(main).get(0));
        longPress(main, "安全运输", 0);
        assertEquals(Arrays.asList("安全运输:1", "企业新闻:1", "报销提醒:1", "公司公告:1"), rows(main));
        longPress(main, "企业新闻", 0);
        assertEquals(Arrays.asList("安全运输:1", "报销提醒:1", "公司公告:1", "企业新闻:1"), rows(main));

        // Option 1 deletes; the removal is asynchronous, so the test waits until three rows are
        // left.
        longPress(main, "公司公告", 1);
        Backend.waitFor(() -> rows(main).size() == 3);
        // A system update broadcast reloads the list from the server: the deleted row must stay
        // gone and the pin must still hold.
        main.sendBroadcast(new Intent("updateMessage").putExtra("TYPE", "system").setPackage(main.getPackageName()));
        Backend.waitForReplies();
        assertEquals(Arrays.asList("安全运输:1", "报销提醒:1", "企业新闻:1"), rows(main));
    }

    @Test
    public void markAllReadClearsTheGroupsOnly() throws Exception {
        // The second account starts with three rows; the private message then adds a conversation
        // row at the top, shown with one unread and an HH:mm time.
        MainActivity main = messagesPage("13800000002", 3).get();
        RongIMClient.getInstance().deliverMessage(Conversation.ConversationType.PRIVATE, "13800000001", "13800000001", TextMessage.obtain("你好"));
        Backend.waitFor(() -> rows(main).size() == 4);
        assertTrue(rows(main).get(0).endsWith(":1"));
        assertTrue(time(main, 0).matches("\\d\\d:\\d\\d"));
        assertEquals(Arrays.asList("派车通知:2", "企业新闻:2", "公司公告:1"), rows(main).subList(1, 4));
        // Badge 6 = 1 for the conversation + 2 + 2 + 1 for the three rows below it.
        assertEquals("6", badge(main.findViewById(R.id.bt)));

        ((Toolbar) main.findViewById(R.id.information_toolbar)).getMenu().performIdentifierAction(R.id.item_all_read, 0);
        // Mark-all-read zeroes two rows and leaves the third at 2, so the badge drops to 3 (1 + 0
        // + 2 + 0).
        Backend.waitFor(() -> rows(main).subList(1, 4).equals(Arrays.asList("派车通知:0", "企业新闻:2", "公司公告:0")));
        assertEquals("3", badge(main.findViewById(R.id.bt)));
        // The server also holds a zero unread count, and the reload after the broadcast keeps the
        // zeros, so the clearing is not only on the screen.
        assertTrue(serverGet(server, "i/api/userMessage/queryMessageListAndUnreadMessage").toString().contains("\"unreadCount\":0"));
        main.sendBroadcast(new Intent("updateMessage").putExtra("TYPE", "system").setPackage(main.getPackageName()));
        Backend.waitForReplies();
        assertEquals(Arrays.asList("派车通知:0", "企业新闻:2", "公司公告:0"), rows(main).subList(1, 4));
    }

    @Test
    public void openingAGroupReadsItInItsOwnOrganisationOnly() throws Exception {
        // The user field is set before login, so this account's session starts with the flag
        // already on.
        server.setUserField("10003", "deviceFlag", "Y");
        MainActivity main = messagesPage("13800000003", 3).get();
        // Opening a group starts InformationCenterActivity, and the opened row then drops to 0
        // unread.
        tap(main, "公司公告");
        assertEquals(InformationCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Backend.waitFor(() -> rows(main).contains("公司公告:0"));
        JSONArray groups = serverGet(server, "i/api/userMessage/queryMessageListAndUnreadMessage").getJSONArray("rows");
        // The server's first row, in organisation 1002, still has 1 unread, and 物流公告 keeps its 1:
        // reading the group cleared it only in the opened row's organisation.
        assertEquals("1002=1", groups.getJSONObject(0).getString("organizationId") + "=" + groups.getJSONObject(0).getInt("unreadCount"));
        assertTrue(rows(main).contains("物流公告:1"));
    }

    @Test
    public void scanningAGroupCodeJoinsAndOpensTheGroup() throws Exception {
        MainActivity main = messagesPage("13800000001", 4).get();
        // Camera permission is granted before the scan item is clicked, so the scanner starts
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addMenu(main, "扫一扫");
        // The scanner is started for a result; the plain started-activity entry for the same
        // launch is then taken off the queue, so later getNextStartedActivity calls see only what
        // comes after it.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // A fixed link (only its query is read): for about one port in thirty zxing cannot read back its own code.
        BitMatrix code = new QRCodeWriter().encode("https://hrms.example.com/mapp/group/join.html?groupId=G003", BarcodeFormat.QR_CODE, 240, 240);
        // Paints the matrix into a bitmap one pixel at a time: set modules black, all others
        // white.
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                frame.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG goes to the file CaptureActivity reads its frame from, in its external cache
        // directory; the click below then makes the scanner decode it.
        Files.write(new File(camera.getExternalCacheDir(), CaptureActivity.FRAME_FILE).toPath(), png.toByteArray());
        ((ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Hands the scanner's result code and intent back to main as the answer to the scan
        // request.
        shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // Joining is asynchronous; the wait ends when main starts its next activity, the group
        // conversation for G003.
        Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("rong://com.zennomex.hrms/conversation/group?targetId=G003&title=%5Bformcontact%5D",
                shadowOf(main).getNextStartedActivity().getDataString());
        // The server now lists the logged-in user among G003's members, so the scan joined the
        // group and did not only open it.
        assertTrue(serverGet(server, "i/api/rongCloudGroup/queryGroupMemberListByGroupID?groupId=G003").toString().contains("张三"));
    }
}
