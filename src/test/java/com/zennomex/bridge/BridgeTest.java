/*
 * Drives the web page's JavaScript bridges from Robolectric and checks their replies and the
 * screens, dialogs and stored data they cause. Each test gets a fresh backend, a logged-in user,
 * the offline page for menu M102, the fake contacts provider below and a known GPS fix, all set up
 * in setUp. page.call passes a bridge name, an action and lenient JSON arguments, and returns the
 * reply given right away, or null if none is. Replies read "ok <payload>" or "ko <message>". A
 * later reply is read with awaitReply, or is returned by answer once the activity the page started
 * for a result gets its result.
 */
package com.zennomex.bridge;

import android.app.*;
import android.content.*;
import android.database.*;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.*;

import com.zennomex.hrms.*;
import com.zennomex.hrms.base.WebPage;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.utils.*;

import backend.BackendServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Requested together, so a grant result must carry one code per entry; {0, 0} is
     * PERMISSION_GRANTED for both.
     */
    private static final String[] LOCATION = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's own LocationManager, so the fix and provider switches set here are what
     * the location bridges see.
     */
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
    private BackendServer server;
    private WebPage page;

    /** The phone's contacts: 7 李四 with a number, 8 王五 without. */
    public static class Contacts extends ContentProvider {
        /**
         * A URI whose last segment is a contact id gives that contact's row: "8" is named 王五, any
         * other id 李四. A phone query (last segment "phones") gives a row only when its id, from
         * args[0] or else from the selection text, ends in "7". So contact 7 has a number and
         * contact 8 has none.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = uri.getLastPathSegment();
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            if (!id.equals("phones") || (args != null ? args[0] : selection).endsWith("7")) {
                c.addRow(new Object[]{id, id.equals("8") ? "王五" : "李四", "13900000007"});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Backend.start clears the stored preferences and then stores the server's base URL, so it
        // must run before login, which depends on both.
        server = Backend.start();
        Backend.login("13800000001", "123456");
        page = WebPage.offline("M102", "报销");
        // Registered under the real contacts authority, so the URI a picker result carries
        // resolves to Contacts above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        // These coordinates are the ones gaodeBridge expects in a successful fix.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen the page started, with the given extras. */
    private String next(String... extras) {
        // Takes the intent off the queue, so each call reads the next screen started. An extra the
        // intent lacks shows as "null", e.g. ".activity.UserInfoActivity null 10002" when
        // userDetail sets no "key".
        Intent next = shadowOf(app).getNextStartedActivity();
        StringBuilder b = new StringBuilder(next.getComponent().getShortClassName());
        for (String extra : extras) {
            b.append(' ').append(next.getExtras().get(extra));
        }
        return b.toString();
    }

    private String pickContact(String id) throws Exception {
        IntentForResult pick = page.started();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        return page.answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
    }

    @Test
    public void baseBridge() throws Exception {
        // JSON encoders may write "/" as "\/". Undoing that lets the base URL be matched as plain
        // text.
        String info = page.call("BaseBridge", "getBaseInfo", "{}").replace("\\/", "/");
        for (String field : new String[]{"baseUrl\":\"" + server.baseUrl(), "token\":\"" + SharedPreferenceUtils.getToken(), "userId\":\"10001", "userName\":\"张三"}) {
            // The closing quote is appended to each expected field, so a value that only begins
            // with the expected one fails.
            assertTrue(field, info.contains(field + "\""));
        }
        assertEquals("ok {\"appVersion\":\"" + DeviceUtil.getAppVersion() + "\"}", page.call("BaseBridge", "getAppInfo", "{}"));
        assertNull(page.call("BaseBridge", "empDetail", "{empCode:'E1002'}"));
        assertEquals(".activity.UserInfoActivity key E1002", next("key", "user_id"));
        page.call("BaseBridge", "userDetail", "{userId:'10002'}");
        assertEquals(".activity.UserInfoActivity null 10002", next("key", "user_id"));
        page.call("BaseBridge", "saveContact", "{contactId:'13800000002',menuId:'M102',name:'李四',sex:'女'}");
        assertEquals("李四", ContactDataBaseUtils.queryOftenContacts().get(0).getTargetName());
        assertNull(page.call("BaseBridge", "showOrHidetab", "{isShowTab:'0'}"));
        page.call("BaseBridge", "updateTitle", "{title:'报销单'}");
        assertEquals("报销单", page.title());
        String notice = server.baseUrl() + "mapp/notice/index.html";
        assertEquals("ok ok", page.call("BaseBridge", "shareRichMessage", "{url:'" + notice + "',title:'公告'}"));
        assertEquals(".im.activity.MulReSendMsgActivity", next());
        assertNull(page.call("BaseBridge", "richMsgOpenByChildApp", "{menuId:'M102',menuLocalPath:'M102/index.html'}"));
        assertEquals(".im.activity.MulReSendMsgActivity", next());
        page.call("BaseBridge", "openOnlinePage", "{url:'" + notice + "',title:'公告'}");
        assertEquals(".base.BaseOpenNetViewActivity 公告 Y " + notice, next("title", "hide_toolbar", "target_url"));

        // Without READ_CONTACTS the bridge requests it with code 1 and gives no reply. Granting
        // and then delivering the result lets the picker start.
        assertNull(page.call("BaseBridge", "openNativeContact", "{}"));
        assertEquals(1, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(READ_CONTACTS);
        page.activity.onRequestPermissionsResult(1, new String[]{READ_CONTACTS}, new int[]{0});
        assertEquals("ok {\"name\":\"李四\",\"mobile\":\"13900000007\"}", pickContact("7"));

        // With the physical back key disabled, onBackPressed must leave the page open; only close
        // finishes it.
        page.call("BaseBridge", "enablePhysicalBack", "{enable:false}");
        page.activity.onBackPressed();
        assertFalse(page.activity.isFinishing());
        page.call("BaseBridge", "close", "{}");
        assertTrue(page.activity.isFinishing());
        // Logout must open the login screen and clear the stored token to "".
        page.call("BaseBridge", "logout", "{}");
        assertEquals(".activity.LoginActivity", next());
        assertEquals("", SharedPreferenceUtils.getToken());
    }

    @Test
    public void contactBridge() throws Exception {
        // Granted up front, so openNativeContact starts the picker at once, with no permission
        // request.
        shadowOf(app).grantPermissions(READ_CONTACTS);
        page.call("ContactBridge", "openNativeContact", "{}");
        assertEquals("ok {\"name\":\"李四\",\"mobile\":\"13900000007\"}", pickContact("7"));
        page.call("ContactBridge", "openNativeContact", "{}");
        // Contact 8 has no phone row in Contacts, so the reply carries the name alone.
        assertEquals("ok {\"name\":\"王五\"}", pickContact("8"));
        // Backing out of either picker answers the page.
        page.call("ContactBridge", "openNativeContact", "{}");
        assertEquals("ko user cancel", page.answer(page.started(), Activity.RESULT_CANCELED, null));
        page.call("ContactBridge", "openHmapContact", "{orgId:'1002'}");
        assertEquals("ko user cancel", page.answer(page.started(), Activity.RESULT_CANCELED, null));
        page.call("ContactBridge", "openHmapContact", "{orgId:'1002'}");
        IntentForResult picker = page.started();
        // Only orgId is passed on; defaultIds is absent and reads "null".
        assertEquals("1002 null", picker.intent.getStringExtra("orgId") + " " + picker.intent.getStringArrayListExtra("defaultIds"));
        // Result code 2 with an empty staff list as "[]" comes back as an empty page of rows with
        // total 0.
        assertEquals("ok {\"rows\":[],\"success\":true,\"total\":0}", page.answer(picker, 2, new Intent().putExtra("staffInfos", "[]")));
    }

    @Test
    public void gaodeBridge() throws Exception {
        // Location permission is missing, so the bridge requests it with code 20 and replies only
        // after the grant.
        assertNull(page.call("GaodeBridge", "getLocation", "{}"));
        assertEquals(20, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(LOCATION);
        page.activity.onRequestPermissionsResult(20, LOCATION, new int[]{0, 0});
        String fix = "onGaodeSuccess {\"latitude\":31.23,\"longitude\":121.47,";
        assertTrue(page.awaitReply().startsWith(fix));

        // With both providers off, the bridge shows a tip dialog instead of locating.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertNull(page.call("GaodeBridge", "getLocation", "{}"));
        Dialog tip = ShadowDialog.getLatestDialog();
        // The dialog must be bound to the main looper, i.e. it was shown from the main thread.
        assertEquals(Looper.getMainLooper(), tip.getWindow().getDecorView().getHandler().getLooper());
        tip.findViewById(R.id.dialog_tip_positive).performClick();
        IntentForResult settings = page.started();
        // The positive button opens the location settings for a result with request code 1.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS + " 1", settings.intent.getAction() + " " + settings.requestCode);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is on again by the time settings returns, and even a cancelled result leads to a
        // fix, so providers are checked again rather than the result code.
        assertTrue(page.answer(settings, Activity.RESULT_CANCELED, null).startsWith(fix));
        // A failed fix is answered too.
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Permission is already held and GPS is on, so only the missing last-known fix leads to
        // the error reply.
        page.call("GaodeBridge", "getLocation", "{}");
        assertEquals("ko 获取不到位置信息，请打开GPS或网络定位后重试", page.awaitReply());
    }

    @Test
    public void locationBridge() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        String notes = "{shippingNoteArray:[{shippingNoteNumber:'SN001'}]}";
        page.call("LocationBridge", "startLocation", notes);
        // The start reply comes later, so it is awaited; stopLocation replies at once.
        assertEquals("ok start success", page.awaitReply());
        assertEquals("ok stop success", page.call("LocationBridge", "stopLocation", notes));
        // A second stop for the same note fails because SN001 is no longer being located, so the
        // two stops must run in this order.
        assertEquals("ko stop error not being located: SN001", page.call("LocationBridge", "stopLocation", notes));
    }

    /** Robolectric lets any intent start until it is told to check for an app that handles it. */
    @Test
    public void mapUtilBridge() throws Exception {
        String square = "{ADDRESS:'人民广场'}";
        assertEquals("ok success", page.call("MapUtilBridge", "openGaoDeMap", square));
        Intent map = shadowOf(app).getNextStartedActivity();
        // The intent targets the map app's package and carries the destination URI-encoded in a
        // route-planning URI.
        assertEquals("com.autonavi.minimap amapuri://route/plan/?dname=" + Uri.encode("人民广场") + "&dev=0&t=0", map.getPackage() + " " + map.getDataString());
        assertEquals("ok success", page.call("MapUtilBridge", "openBaiDuMap", square));
        // From here on, starting an intent that no installed app handles fails, and both map
        // bridges answer with an install prompt.
        shadowOf(app).checkActivities(true);
        assertEquals("ko 请安装高德地图", page.call("MapUtilBridge", "openGaoDeMap", square));
        assertEquals("ko 请安装百度地图", page.call("MapUtilBridge", "openBaiDuMap", square));
    }

    @Test
    public void toastBridge() throws Exception {
        // showToast gives no reply; only the toast's text shows it ran.
        assertNull(page.call("ToastBridge", "showToast", "{text:'已保存'}"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCallsAreAnswered() throws Exception {
        String[] calls = {"BaseBridge nothing {} wrong action", "GaodeBridge nothing {} wrong action",
                "ToastBridge nothing {} wrong action", "ToastBridge showToast null error params",
                "MapUtilBridge openBaiDuMap null error params", "BaseBridge openOnlinePage {} args error",
                "BaseBridge showOrHidetab {isShowTab:'2'} wrong param", "BaseBridge readNfc {} nfc未启用",
                "BaseBridge shareRichMessage {} error", "BaseBridge richMsgOpenByChildApp {} wrong parameters",
                "BaseBridge openHmapContact {} orgId can't be null!", "ContactBridge openHmapContact {} orgId can't be null!",
                "LocationBridge startLocation {} shipping note Array is null", "LocationBridge stopLocation {} shipping note Array is null"};
        for (String call : calls) {
            // Split into at most 4 parts, so the expected message may hold spaces, e.g. "orgId
            // can't be null!". An argument written as "null" is passed as that text.
            String[] c = call.split(" ", 4);
            assertEquals("ko " + c[3], page.call(c[0], c[1], c[2]));
        }
        page.call("BaseBridge", "openHmapContact", "{orgId:'1001'}");
        // A result code of 2 with no data counts as a cancel, the same as RESULT_CANCELED.
        assertEquals("ko user cancel", page.answer(page.started(), 2, null));
        page.call("BaseBridge", "openHmapContact", "{orgId:'1001'}");
        assertEquals("ko user cancel", page.answer(page.started(), Activity.RESULT_CANCELED, null));
        shadowOf(app).grantPermissions(READ_CONTACTS);
        page.call("BaseBridge", "openNativeContact", "{}");
        assertEquals("ko user cancel", page.answer(page.started(), Activity.RESULT_CANCELED, null));
        page.call("BaseBridge", "selectCountryCode", "{}");
        // RESULT_OK with no data is still a cancel for the country-code picker, and its message is
        // just "cancel".
        assertEquals("ko cancel", page.answer(page.started(), Activity.RESULT_OK, null));
    }
}
