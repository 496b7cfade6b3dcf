/*
 * Robolectric tests of the main screen as the launcher reaches it. Before each test a local
 * backend starts and one account logs in. openFromSplash then launches SplashActivity with the
 * given extras, lets two seconds of main-looper time pass, and builds MainActivity from the intent
 * the splash started. The shared fields controller and main are set only there, so badge() and
 * every assertion on main need it to run first. The tests cover tab and page sync, the unread
 * badge as server and IM data change, the offline bar, back-to-exit, and where push, IM and ad
 * extras lead.
 */
package com.zennomex.hrms;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennomex.hrms.activity.SplashActivity;
import com.zennomex.hrms.base.BaseCordovaFragment;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.bean.AdsBean;
import com.zennomex.hrms.bean.PushBean;
import com.zennomex.hrms.bridge.HandBridge;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.database.MsgApi;
import com.zennomex.hrms.utils.Utils;

import backend.BackendServer;

import cn.jpush.android.api.JPushInterface;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application's shadow is asked for intents started after the main screen exists, so one
     * handle serves every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Kept beside main so a test can drive lifecycle steps such as pause and resume after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server and a fresh login, so badge counts such as "4" start from
        // the same data every time.
        server = Backend.start();
        Backend.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the launcher with these extras (as a tapped push does) and builds the main screen it opens. */
    private void openFromSplash(Intent extras) throws Exception {
        // putExtras copies the given intent's extras onto the launch intent, so passing an empty
        // Intent gives a plain launch.
        Intent start = new Intent(app, SplashActivity.class).putExtras(extras);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        // Idling for two seconds of looper time runs the splash's delayed tasks. Without it no
        // activity has been started yet, next is null, and the following line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Fails fast if the splash sent the user anywhere other than the main screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the views and pager exist
        // when the test reads them.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
    }

    private String badge() {
        // The badge is the second child of the parent of main.bt. While hidden it reads as "", so
        // a waitFor on "4" only passes once the count is shown.
        View badge = ((ViewGroup) main.bt.getParent()).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }

    private int icon(TextView tab) {
        // Index 1 of the compound drawables is the top one. Its creating resource id lets a test
        // compare the icon with R.drawable constants.
        return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * Reads a private static field of the push library's interface by reflection. get(null) works
     * only because the field is static.
     */
    private static Object jpush(String name) throws Exception {
        Field field = JPushInterface.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private Intent nextStarted() {
        // Removes and returns the next recorded start, or null when nothing more was started. A
        // later call sees the start after it.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The splash reads push data from a Bundle stored under "BUNDLE_EXTRA", holding the parcelable
     * under the given key.
     */
    private Intent push(String key, android.os.Parcelable value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, value);
        return new Intent().putExtra("BUNDLE_EXTRA", bundle);
    }

    /**
     * type is the menuType value the tests set to "ONLINE" or "LOCAL". The resource URL points at
     * this test's server. extras is a JSON string that the asserts expect back unchanged as the
     * PUSHEXTRA extra.
     */
    private PushBean pushBean(String type, String lineId) throws Exception {
        return PushBean.fromJson(new JSONObject().put("messageLineId", lineId).put("menuId", "M102")
                .put("menuName", "报销").put("menuType", type).put("menuLocalPath", "index.html")
                .put("menuResource", server.baseUrl() + "mapp/notice/index.html").put("extras", "{\"vin\":\"BX-2024-031\"}"));
    }

    @Test
    public void tabsPagesAndUnreadBadge() throws Exception {
        openFromSplash(new Intent());
        // waitFor polls until the condition holds, because the unread count arrives asynchronously
        // from the server.
        Backend.waitFor(() -> badge().equals("4"));
        assertEquals(0, main.mViewPager.getCurrentItem());
        assertEquals(R.id.id_informationbtn, main.mRadioGroup.getCheckedRadioButtonId());
        assertEquals(Utils.getColor(R.color.txt_tab_select), main.mInformationRbtn.getCurrentTextColor());
        assertEquals(R.drawable.information_select, icon(main.mInformationRbtn));
        assertEquals(View.GONE, main.mApplicationRbtn.getVisibility());
        // the push service knows this user and this build
        assertEquals("10001", jpush("alias"));
        assertEquals(Collections.singleton("development"), jpush("tags"));

        // Clicking a tab moves the pager and swaps colours and icons of both the new and the old
        // tab.
        main.mContactsRbtn.performClick();
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertEquals(Utils.getColor(R.color.txt_tab_select), main.mContactsRbtn.getCurrentTextColor());
        assertEquals(Utils.getColor(R.color.txt_tab_unselect), main.mInformationRbtn.getCurrentTextColor());
        assertEquals(R.drawable.contact_select, icon(main.mContactsRbtn));
        assertEquals(R.drawable.information_normal, icon(main.mInformationRbtn));
        main.mMeRbtn.performClick();
        assertEquals(2, main.mViewPager.getCurrentItem());
        assertEquals(R.drawable.me_select, icon(main.mMeRbtn));
        assertEquals(Utils.getColor(R.color.txt_tab_select), main.mMeRbtn.getCurrentTextColor());
        assertEquals(R.drawable.contact_normal, icon(main.mContactsRbtn));
        // The reverse direction: moving the pager directly must re-check the matching radio button
        // and switch its icon too.
        main.mViewPager.setCurrentItem(1);
        assertEquals(R.id.id_contactbtn, main.mRadioGroup.getCheckedRadioButtonId());
        assertEquals(R.drawable.contact_select, icon(main.mContactsRbtn));
        main.mViewPager.setCurrentItem(0);
        assertEquals(R.id.id_informationbtn, main.mRadioGroup.getCheckedRadioButtonId());
        assertEquals(Utils.getColor(R.color.txt_tab_select), main.mInformationRbtn.getCurrentTextColor());

        // the organisation menu of page 0 greys the bottom bar while it is open
        View org = main.findViewById(R.id.rlt_app);
        // The organisation entry is only shown once its data has loaded, so the test waits before
        // clicking it.
        Backend.waitFor(() -> org.getVisibility() == View.VISIBLE);
        org.performClick();
        assertEquals(View.VISIBLE, main.viewBlack.getVisibility());
        assertEquals(View.GONE, main.border1.getVisibility());
        // Dismissing the popup must hide the dimming view again, so the screen has to react to the
        // popup closing and not only to the click.
        shadowOf(app).getLatestPopupWindow().dismiss();
        assertEquals(View.GONE, main.viewBlack.getVisibility());

        // a message from another user counts on the badge
        RongIMClient.getInstance().deliverMessage(Conversation.ConversationType.PRIVATE, "13800000002", "13800000002",
                TextMessage.obtain("你好"));
        // One delivered private message raises the count by exactly one, from 4 to 5.
        Backend.waitFor(() -> badge().equals("5"));
    }

    @Test
    public void reconnectReloadsTheMessages() throws Exception {
        openFromSplash(new Intent());
        Backend.waitFor(() -> badge().equals("4"));
        // a message arrives as the IM connection drops: the reload finds no conversations
        RongIMClient.getInstance().deliverMessage(Conversation.ConversationType.PRIVATE, "13800000002", "13800000002",
                TextMessage.obtain("你好"));
        // Logging out right after delivery means the reload triggered by the message finds
        // nothing. Idling runs that reload before the badge is read.
        RongIMClient.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", badge());
        // back on the screen, the IM reconnects and the messages page shows the conversation again
        controller.pause().resume();
        // The count only reaches 5 if resuming reconnects and reloads, and waitFor allows for that
        // work being asynchronous.
        Backend.waitFor(() -> badge().equals("5"));
    }

    @Test
    public void networkBarFollowsTheConnectionAndBackTwiceExits() throws Exception {
        openFromSplash(new Intent());
        View bar = main.findViewById(R.id.lyt_net_error);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The original network info is saved so the connection can be restored for the second half
        // of the check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast reads as offline. Idling delivers
        // the broadcast to the screen's receiver before the assert.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());

        // a web page in the main screen hides and shows the bottom bar
        BaseCordovaFragment page = new BaseCordovaFragment();
        // commitNow attaches the fragment synchronously, so getView() is already non-null on the
        // next line.
        main.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        HandBridge bridge = (HandBridge) shadowOf((WebView) page.getView().findViewById(R.id.base_cordova_fragment_webview))
                .getJavascriptInterface("HandBridge");
        // The bridge takes a JSON-like string naming class, function and params. isShowTab '0'
        // hides the bottom bar and '1' shows it.
        bridge.postMessage("{className:'BaseBridge',function:'showOrHidetab',params:{isShowTab:'0'}}");
        assertEquals(View.GONE, main.mainBottmRL.getVisibility());
        bridge.postMessage("{className:'BaseBridge',function:'showOrHidetab',params:{isShowTab:'1'}}");
        assertEquals(View.VISIBLE, main.mainBottmRL.getVisibility());

        // The first back press only shows the toast and does not finish.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // The press 900 ms later shows a second toast instead of exiting, so it counts as a new
        // first press. The immediate third press then finishes.
        Thread.sleep(900); // the screen reads the wall clock
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushOpensItsOnlinePageAndMarksTheMessageRead() throws Exception {
        // An ONLINE push starts the web page activity with the push's URL, menu name, type and raw
        // extras.
        openFromSplash(push("PUSH_BEAN", pushBean("ONLINE", "L0003")));
        Intent page = nextStarted();
        assertEquals(BaseOpenNetViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "mapp/notice/index.html", page.getStringExtra("target_url"));
        assertEquals("报销", page.getStringExtra("title"));
        assertEquals("ONLINE", page.getStringExtra("menu_type"));
        assertEquals("{\"vin\":\"BX-2024-031\"}", page.getStringExtra("PUSHEXTRA"));
        // marked read on the server: one unread less
        Backend.waitFor(() -> badge().equals("3"));
    }

    @Test
    public void pushOfLocalAppsConversationsAndAds() throws Exception {
        // A LOCAL push whose files are absent shows the install tip dialog, starts nothing, and
        // leaves the message unread, so the badge stays 4.
        openFromSplash(push("PUSH_BEAN", pushBean("LOCAL", "L0003")));
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_content);
        assertEquals("您需要安装 报销 这个应用后才能打开该消息", tip.getText().toString());
        assertNull(nextStarted());
        Backend.waitFor(() -> badge().equals("4"));

        // An empty file at files/www/<menuId>/<menuLocalPath> is enough for the same push to open
        // the native page.
        File page = new File(app.getFilesDir(), "www/M102/index.html");
        page.getParentFile().mkdirs();
        page.createNewFile();
        openFromSplash(push("PUSH_BEAN", pushBean("LOCAL", "L0003")));
        Intent nativePage = nextStarted();
        assertEquals(BaseOpenNativeActivity.class.getName(), nativePage.getComponent().getClassName());
        assertEquals("www/M102/index.html", nativePage.getStringExtra("target_url"));
        // target_path is the menu's directory under the files dir, while target_url stays
        // relative.
        assertEquals(app.getFilesDir().getAbsolutePath() + "/www/M102", nativePage.getStringExtra("target_path"));
        assertEquals("{\"vin\":\"BX-2024-031\"}", nativePage.getStringExtra("PUSHEXTRA"));
        Backend.waitFor(() -> badge().equals("3"));
        // Besides the server count, the local tb_msg row for this line id must now carry readFlag
        // "Y".
        try (android.database.Cursor c = MsgApi.getInstance().getReadableDatabase()
                .rawQuery("select readFlag from tb_msg where messageLineId='L0003'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Y", c.getString(0));
        }

        PushNotificationMessage im = new PushNotificationMessage();
        im.setConversationType(RongPushClient.ConversationType.PRIVATE);
        im.setTargetId("13800000002");
        im.setTargetUserName("李四");
        openFromSplash(push("MESSAGE_BEAN", im));
        assertEquals("rong://com.zennomex.hrms/conversation/private?targetId=13800000002&title=%E6%9D%8E%E5%9B%9B",
                nextStarted().getData().toString());
        // a secret group's push opens nothing
        ContactDataBaseUtils.replace("G002", "项目密室", "");
        // The group row is written to local contacts before the group push is opened.
        ContactDataBaseUtils.replaceGroupFlags("G002", "Y", "Y");
        im.setConversationType(RongPushClient.ConversationType.GROUP);
        im.setTargetId("G002");
        openFromSplash(push("MESSAGE_BEAN", im));
        assertNull(nextStarted());

        Message message = new Message();
        message.setConversationType(Conversation.ConversationType.GROUP);
        message.setTargetId("G001");
        // An IM Message can also arrive as a direct extra together with CAN_OPEN. Only the
        // targetId query parameter is checked here.
        openFromSplash(new Intent().putExtra("MESSAGE_BEAN", message).putExtra("CAN_OPEN", true));
        assertEquals("G001", nextStarted().getData().getQueryParameter("targetId"));

        AdsBean ads = AdsBean.fromJson(new JSONObject().put("materialType", "1").put("materialTitle", "企业文化月活动")
                .put("contentRedirectUrl", server.baseUrl() + "mapp/culture/index.html"));
        // materialType "1" opens contentRedirectUrl. Here the title extra is the first five
        // characters of the seven-character materialTitle.
        openFromSplash(new Intent().putExtra("EXTRA_ADS", ads));
        Intent adPage = nextStarted();
        assertEquals(server.baseUrl() + "mapp/culture/index.html", adPage.getStringExtra("target_url"));
        assertEquals("企业文化月", adPage.getStringExtra("title"));
        ads = AdsBean.fromJson(new JSONObject().put("materialType", "2").put("materialTitle", "招聘")
                .put("contentRedirectUrl", "none").put("redirectUrl", server.baseUrl() + "mapp/jobs/index.html"));
        // With materialType "2" and contentRedirectUrl "none", redirectUrl is opened, and the
        // two-character title passes through whole.
        openFromSplash(new Intent().putExtra("EXTRA_ADS", ads));
        adPage = nextStarted();
        assertEquals(server.baseUrl() + "mapp/jobs/index.html", adPage.getStringExtra("target_url"));
        assertEquals("招聘", adPage.getStringExtra("title"));
    }
}
