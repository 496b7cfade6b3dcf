/*
 * Drives the message screens end to end under Robolectric against a local backend that is started
 * before each test and stopped after it. Each test opens the main activity's messages page, taps a
 * group or channel, and hands off to the screen it started through follow. follow pauses and stops
 * the main activity so that it can later be restarted to check changed unread counts. Assertions
 * read the shown text through small helpers and cross-check the server's own counts with
 * serverUnread. Asynchronous loads are awaited with Backend.waitFor, which polls a condition
 * instead of sleeping for a fixed time.
 */
package com.zennomex.hrms.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.hrms.Backend;
import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseOpenNativeActivity;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.download.DownloadService;

import backend.BackendServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zennomex.hrms.fragment.InformationFragmentTest.messagesPage;
import static com.zennomex.hrms.fragment.InformationFragmentTest.rows;
import static com.zennomex.hrms.fragment.InformationFragmentTest.serverGet;
import static com.zennomex.hrms.fragment.InformationFragmentTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    /**
     * A fresh server per test, set in setUp and stopped in tearDown, so no state carries over
     * between tests.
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

    private static String text(Object in, int id) {
        // Looks the id up in a View, or otherwise treats the argument as an Activity; any other
        // type fails the cast, as does a found view that is not a TextView.
        View view = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The information center's rows: their date line, or title when they have one. */
    private static List<String> centerRows(InformationCenterActivity center) {
        ListView lv = center.findViewById(R.id.id_information_center_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows come from the adapter rather than the ListView's children, so no layout pass is
            // needed; a null convertView means a new row view on each call.
            View row = lv.getAdapter().getView(i, null, lv);
            String title = text(row, R.id.id_information_item_title);
            // A row with an empty title is a separator or date line and yields its data text.
            // Otherwise it yields the title, a space and the order number, so an empty order
            // number leaves a trailing space, as in "系统升级通知 ".
            rows.add(title.isEmpty() ? text(row, R.id.id_information_item_data) : title + " " + text(row, R.id.information_center_item_tv_order_num_value));
        }
        return rows;
    }

    /** The server's unread count of each of the user's message groups or channels. */
    private String serverUnread(String path, String key) throws Exception {
        JSONArray rows = serverGet(server, path).getJSONArray("rows");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            // Each row adds "key=count " and the last space is trimmed, so two groups give, for
            // example, "EXPENSE=1 NOTICE=0" in the server's order.
            sb.append(rows.getJSONObject(i).getString(key)).append('=').append(rows.getJSONObject(i).getInt("unreadCount")).append(' ');
        }
        return sb.toString().trim();
    }

    private static <T extends android.app.Activity> ActivityController<T> follow(ActivityController<MainActivity> main, Class<T> type) {
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Consumes the next activity the main screen started and checks its class; this fails with
        // a NullPointerException if nothing was started.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The main activity must be paused and stopped here so that a later restart().resume() is
        // a legal lifecycle step.
        main.pause().stop();
        return Robolectric.buildActivity(type, next).setup();
    }

    @Test
    public void informationCenterShowsTheGroupItsAppAndADetail() throws Exception {
        ActivityController<MainActivity> main = messagesPage("13800000001", 4);
        tap(main.get(), "公司公告");
        InformationCenterActivity center = follow(main, InformationCenterActivity.class).get();
        assertEquals("公司公告", text(center, R.id.txt_title));
        // The three rows are two messages with the new-messages separator between them; the app
        // bar shows only once the group's app is known, so both are awaited together.
        Backend.waitFor(() -> centerRows(center).size() == 3 && center.findViewById(R.id.rlt_application).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("系统升级通知 ", "以下为新消息", "五一放假安排 "), centerRows(center));
        assertEquals("公告", text(center, R.id.txt_application_title));
        center.findViewById(R.id.rlt_application).performClick();
        Intent app = shadowOf(center).getNextStartedActivity();
        assertEquals(BaseOpenNetViewActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(server.baseUrl() + "mapp/notice/index.html", app.getStringExtra("target_url"));

        // The apps page has loaded the organisation's account: the message opens at once.
        ListView lv = center.findViewById(R.id.id_information_center_listview);
        // Position 2 is the third row, the message below the separator.
        lv.performItemClick(null, 2, 2);
        assertEquals(1000, shadowOf(center).getResultCode());
        InformationCenterDetailActivity detail = Robolectric.buildActivity(InformationCenterDetailActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        assertEquals("五一放假安排", text(detail, R.id.txt_title));
        assertEquals("5 月 1 日至 5 日放假调休，共 5 天。", text(detail, R.id.txt_content));

        center.finish();
        // Restarting the main activity reloads its list: the opened group now shows 0, the others
        // keep their counts, and the server reports the same.
        main.restart().resume();
        Backend.waitFor(() -> rows(main.get()).equals(Arrays.asList("报销提醒:1", "公司公告:0", "安全运输:1", "企业新闻:1")));
        assertEquals("EXPENSE=1 NOTICE=0", serverUnread("i/api/userMessage/queryMessageListAndUnreadMessage", "messageGroupCode"));

        // A group whose app is not installed yet: the bar downloads it, then opens it.
        tap(main.get(), "报销提醒");
        InformationCenterActivity expense = follow(main, InformationCenterActivity.class).get();
        Backend.waitFor(() -> expense.findViewById(R.id.rlt_application).getVisibility() == View.VISIBLE);
        expense.findViewById(R.id.rlt_application).performClick();
        // The download confirmation is the most recent dialog shown.
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals("下载应用", ((TextView) download.findViewById(R.id.dialog_tip_title)).getText().toString());
        download.findViewById(R.id.dialog_tip_positive).performClick();
        Intent svc;
        // The screen may start other services before the download, and they are skipped. If none
        // is the DownloadService, getNextStartedService returns null and the loop fails with a
        // NullPointerException.
        do {
            svc = shadowOf(expense).getNextStartedService();
        } while (!svc.getComponent().getClassName().equals(DownloadService.class.getName()));
        assertEquals(1, svc.getIntExtra("MSG", 0));
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, svc).create().startCommand(0, 1);
        // The download has finished once the service has stopped itself and the center has started
        // the app page. peekNextStartedActivity leaves that intent in place for
        // getNextStartedActivity below.
        Backend.waitFor(() -> shadowOf(service.get()).isStoppedBySelf() && shadowOf(expense).peekNextStartedActivity() != null);
        Intent page = shadowOf(expense).getNextStartedActivity();
        assertEquals(BaseOpenNativeActivity.class.getName(), page.getComponent().getClassName());
        // The installed app opens from a relative www path, not from a server URL.
        assertEquals("www/M102/index.html", page.getStringExtra("target_url"));
    }

    @Test
    public void informationCenterPagesOlderMessages() throws Exception {
        ActivityController<MainActivity> main = messagesPage("13800000002", 3);
        tap(main.get(), "派车通知");
        InformationCenterActivity center = follow(main, InformationCenterActivity.class).get();
        // Five rows: two older messages, the separator, and two new ones.
        Backend.waitFor(() -> centerRows(center).size() == 5);
        assertEquals(Arrays.asList("派车单 PC-003 VIN003", "派车单 PC-004 VIN004", "以下为新消息", "派车单 PC-005 VIN005",
                "派车单 PC-006 VIN006"), centerRows(center));
        // A refresh loads the previous page ahead of the current rows: seven rows, with PC-001 and
        // PC-002 before PC-003.
        center.onRefresh();
        Backend.waitFor(() -> centerRows(center).size() == 7);
        assertEquals(Arrays.asList("派车单 PC-001 VIN001", "派车单 PC-002 VIN002", "派车单 PC-003 VIN003"), centerRows(center).subList(0, 3));
        // No older page is left, so the screen shows a toast and the row count stays at seven.
        center.onRefresh();
        // The spinner stops 300 ms after each page.
        Backend.waitFor(() -> {
            // Each poll advances the main looper's clock by 300 ms, so delayed work posted after a
            // page gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return "无更多记录".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(7, centerRows(center).size());
        // This group has no app: the bar stays hidden.
        assertEquals(View.GONE, center.findViewById(R.id.rlt_application).getVisibility());
    }

    @Test
    public void channelMessagesOpenOldestFirstAndClearTheUnreadCount() throws Exception {
        ActivityController<MainActivity> main = messagesPage("13800000001", 4);
        tap(main.get(), "企业新闻");
        ActivityController<ChannelMessageDetailActivity> channel = follow(main, ChannelMessageDetailActivity.class);
        RecyclerView cards = channel.get().findViewById(R.id.rv_messages);
        Backend.waitFor(() -> cards.getAdapter().getItemCount() == 2);
        // The RecyclerView creates child views only after measure and layout; a 1080 by 1920 area
        // holds both cards, so getChildAt(0) and getChildAt(1) exist.
        cards.measure(0, 0);
        cards.layout(0, 0, 1080, 1920);
        assertEquals("公司荣获年度最佳雇主", text(cards.getChildAt(0), R.id.txt_push_list_title));
        // The expected date is six days before today in MM月dd日 form, so the assertion holds
        // whatever day the test runs.
        assertEquals(java.time.LocalDate.now().minusDays(6).format(java.time.format.DateTimeFormatter.ofPattern("MM月dd日")), text(cards.getChildAt(0), R.id.txt_creation_date));
        assertTrue(text(cards.getChildAt(0), R.id.txt_channel_message_date).endsWith(" 10:00"));
        android.widget.ImageView image = cards.getChildAt(0).findViewById(R.id.img_push);
        Backend.waitFor(() -> image.getDrawable() instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);
        // Once the image has loaded, its height is five ninths of its width with integer division;
        // for example, a width of 900 gives 500.
        assertEquals(image.getLayoutParams().width * 5 / 9, image.getLayoutParams().height);
        assertEquals("新办公楼将于下周一正式启用，请各部门做好搬迁准备。", text(cards.getChildAt(1), R.id.txt_push_list_content));
        cards.getChildAt(1).findViewById(R.id.ll_card).performClick();
        assertEquals(server.baseUrl() + "mapp/notice/index.html", shadowOf(channel.get()).getNextStartedActivity().getStringExtra("target_url"));

        // The channel screen is destroyed before main restarts. The server then reports one
        // channel at 0 and the other still at 1.
        channel.pause().stop().destroy();
        main.restart().resume();
        Backend.waitFor(() -> rows(main.get()).contains("企业新闻:0"));
        assertEquals("CH01=0 CH02=1", serverUnread("i/api/corpMessage/queryMessageListAndUnreadMessage", "channelId"));
    }

    @Test
    public void userInfoShowsEachOrganisationAndOpensAChat() throws Exception {
        Backend.login("13800000001", "123456");
        // As the web bridge's empDetail opens it.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("key", "key").putExtra("user_id", "E1002");
        // The screen is opened with the same extras the web bridge passes, after logging in.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        Backend.waitFor(() -> info.findViewById(R.id.sv_info).getVisibility() == View.VISIBLE);
        assertEquals("李四", text(info, R.id.txt_name));
        View org = ((android.view.ViewGroup) info.findViewById(R.id.lyt_orgs)).getChildAt(0);
        assertEquals("示例科技有限公司", text(org, R.id.txt_org));
        assertTrue(text(org, R.id.txt_position).endsWith("研发经理"));
        info.findViewById(R.id.btn_chat).performClick();
        // The chat link targets the user's chat id and carries the shown name as a UTF-8,
        // percent-encoded title.
        assertEquals("rong://com.zennomex.hrms/conversation/private?targetId=13800000002&title=%E6%9D%8E%E5%9B%9B",
                shadowOf(info).getNextStartedActivity().getDataString());

        // putExtra changes the same intent, replacing user_id with an unknown id; that user gets
        // the empty view, and the info pane stays hidden.
        UserInfoActivity nobody = Robolectric.buildActivity(UserInfoActivity.class, intent.putExtra("user_id", "E9999")).setup().get();
        Backend.waitFor(() -> nobody.findViewById(R.id.ev_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, nobody.findViewById(R.id.sv_info).getVisibility());
    }
}
