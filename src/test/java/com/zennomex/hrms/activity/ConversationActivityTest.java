/*
 * Robolectric tests of the IM conversation screen, run against a backend that is started before
 * each test and stopped after it. A test logs in through main, which leaves the IM client
 * connected as that account, then opens a chat through open. open goes through
 * RongIM.startConversation and checks which activity the intent resolves to before building it.
 * Messages are injected with the client's deliver methods and read back either from the
 * conversation fragment's list or from the IM store through latest. Results that depend on server
 * calls or deliveries are awaited with Backend.waitFor or by idling the main looper.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.hrms.Backend;
import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.fragment.InformationFragmentTest;
import com.zennomex.hrms.im.activity.MsgFileListActivity;
import com.zennomex.hrms.im.activity.MsgImgListActivity;
import com.zennomex.hrms.im.activity.MsgLinkListActivity;
import com.zennomex.hrms.im.activity.MsgSearchActivity;
import com.zennomex.hrms.im.activity.MulReSendMsgActivity;
import com.zennomex.hrms.im.activity.PrivateInfoActivity;
import com.zennomex.hrms.im.fragment.MyConversationFragment;
import com.zennomex.hrms.im.mymessage.MyCipherTextMessageItemProvider;
import com.zennomex.hrms.view.TipDialog;

import backend.BackendServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;
    /**
     * Query part of the authorization URL. The expected plugin and card URLs put the server base
     * URL before it and a redirect_uri value after it.
     */
    private static final String AUTHORIZE = "oauth/authorize?client_id=client&client_secret=secret"
            + "&response_type=code&grant_type=authorization_code&redirect_uri=";
    /**
     * A new instance for each test, so every test starts from the backend's default data.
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

    @Test
    public void groupChatShowsGroupSendsTypesForwardsAndIsKickedOffline() throws Exception {
        // Opens the main screen's message list for the first account. The delivery that follows,
        // from another member, must show up as the group row with an unread count of 1.
        MainActivity page = InformationFragmentTest.messagesPage("13800000001", 4).get();
        assertEquals("13800000001", RongIMClient.getInstance().getCurrentUserId());
        RongIMClient.getInstance().deliverMessage(GROUP, "G001", "13800000002", TextMessage.obtain("早"));
        Backend.waitFor(() -> InformationFragmentTest.rows(page).contains("研发部交流群:1"));
        InformationFragmentTest.tap(page, "研发部交流群");
        // build fails at once if the intent does not resolve to ConversationActivity.
        ConversationActivity chat = build(shadowOf(page).getNextStartedActivity());
        // The member count arrives after the screen is built, so the title count is awaited rather
        // than asserted.
        Backend.waitFor(() -> "(3)".equals(text(chat, R.id.txt_title_count)));
        assertEquals("研发部交流群", text(chat, R.id.txt_title));
        assertEquals("示例科技有限公司", text(chat, R.id.tv_department));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_category).getVisibility());

        // The sent text is awaited first in the IM store, then as the second row, after the
        // message received earlier.
        send(chat, "大家好");
        Backend.waitFor(() -> "大家好".equals(latest(GROUP, "G001")));
        ListView list = messages(chat);
        Backend.waitFor(() -> list.getCount() == 2 && "大家好".equals(row(list, 1)));

        // A typing status from another member swaps the title for the typing notice, and the next
        // message from that member restores the group name.
        RongIMClient.getInstance().deliverTypingStatus(GROUP, "G001", "13800000002", "RC:TxtMsg");
        Backend.waitFor(() -> "对方正在输入...".equals(text(chat, R.id.txt_title)));
        RongIMClient.getInstance().deliverMessage(GROUP, "G001", "13800000002", TextMessage.obtain("收到"));
        Backend.waitFor(() -> "研发部交流群".equals(text(chat, R.id.txt_title)));

        ArrayList<MessageContent> forward = new ArrayList<>();
        forward.add(TextMessage.obtain("转发的纪要"));
        MulReSendMsgActivity.startActivity(chat, forward);
        // The picker lists the one existing conversation. Tapping it opens another chat screen,
        // and the forwarded content is expected in the store after 300 ms of looper time.
        MulReSendMsgActivity picker = Robolectric.buildActivity(MulReSendMsgActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ListView targets = (ListView) picker.findViewById(R.id.lsv_list);
        Backend.waitFor(() -> targets.getCount() == 1);
        shadowOf(targets).performItemClick(0);
        ConversationActivity chat2 = build(shadowOf(picker).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Backend.waitFor(() -> "转发的纪要".equals(latest(GROUP, "G001")));

        // A login of the same account from another device finishes the open chat, shows the toast
        // and starts LoginActivity.
        RongIMClient.getInstance().connectFromOtherDevice("13800000001");
        Backend.waitFor(chat2::isFinishing);
        assertTrue(ShadowToast.showedToast("您的账号在别处登录，请重新登录"));
        assertEquals(LoginActivity.class.getName(), shadowOf(chat2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forwardedMessagesAreSentOnceWhenTheScreenIsRecreated() throws Exception {
        Activity main = main("13800000001");
        ArrayList<MessageContent> forward = new ArrayList<>();
        forward.add(TextMessage.obtain("转发一次"));
        Bundle extras = new Bundle();
        // Forwarded content travels in the extras under messages. recreate runs the screen's setup
        // again with the same intent, and the count at the end checks that the content was sent
        // just once.
        extras.putParcelableArrayList("messages", forward);
        RongIM.getInstance().startConversation(main, GROUP, "G001", "研发部交流群", extras);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The 300 ms idle before recreate lets the first screen send the forward, so a second send
        // after recreation would show up in the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        chat.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        List<Message> sent = new ArrayList<>();
        // Asks for up to ten latest messages. The callback only fills the list once the looper is
        // idled below.
        RongIM.getInstance().getLatestMessages(GROUP, "G001", 10, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                sent.addAll(list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Counts text messages with exactly the forwarded content; the count must be 1.
        assertEquals(1, sent.stream().filter(m -> m.getContent() instanceof TextMessage && "转发一次".equals(((TextMessage) m.getContent()).getContent())).count());
    }

    @Test
    public void secretHomeTextIsSentEncryptedAndShownDecrypted() throws Exception {
        Bundle extras = new Bundle();
        // The secret type and key reach the screen as extras. The store must then hold text that
        // differs from what was typed but decrypts with the same key, while the list row shows the
        // plain text.
        extras.putInt("TYPE", ConversationActivity.TYPE_SECRET_HOME);
        extras.putString("TXT_MSG_SECRET_KEY", "888888");
        ConversationActivity chat = open(main("13800000001"), GROUP, "G002", "项目密室", extras);
        send(chat, "方案只在密室讨论");
        // latest returns null until the message is stored, so that is the wait condition.
        Backend.waitFor(() -> latest(GROUP, "G002") != null);
        String sent = latest(GROUP, "G002");
        assertNotEquals("方案只在密室讨论", sent);
        assertEquals("方案只在密室讨论", MyCipherTextMessageItemProvider.decrypt(sent, "888888"));
        assertEquals("方案只在密室讨论", row(messages(chat), 0));
    }

    @Test
    public void chatsWithoutTitleAskTheServerAndPrivateChatClosesWhenUnavailable() throws Exception {
        Activity main = main("13800000001");
        // No title is passed, so the screen must fetch the peer's name and the company and
        // department path from the server.
        ConversationActivity chat = open(main, Conversation.ConversationType.PRIVATE, "13800000002", null, null);
        Backend.waitFor(() -> "李四".equals(text(chat, R.id.txt_title)));
        Backend.waitFor(() -> "示例科技有限公司>研发部".equals(text(chat, R.id.tv_department)));
        chat.findViewById(R.id.img_private).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        PrivateInfoActivity info = Robolectric.buildActivity(PrivateInfoActivity.class, intent).setup().get();
        Backend.waitFor(() -> "李四".equals(text(info, R.id.txt_name)));
        // Each row id is paired by index with the page it must start, and each page must get the
        // peer's id as targetId.
        int[] ids = {R.id.rl_search, R.id.rl_file, R.id.rl_img, R.id.rl_link};
        Class<?>[] pages = {MsgSearchActivity.class, MsgFileListActivity.class, MsgImgListActivity.class, MsgLinkListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            info.findViewById(ids[i]).performClick();
            Intent next = shadowOf(info).getNextStartedActivity();
            assertEquals(pages[i].getName() + " 13800000002", next.getComponent().getClassName() + " " + next.getStringExtra("targetId"));
        }

        // With the title [formcontact], the screen still loads the group's real name and member
        // count, and back starts MainActivity.
        ConversationActivity contact = open(main, GROUP, "G001", "[formcontact]", null);
        Backend.waitFor(() -> "研发部交流群".equals(text(contact, R.id.txt_title)) && "(3)".equals(text(contact, R.id.txt_title_count)));
        contact.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());

        // The backend treats this peer as no longer reachable, so the screen shows a TipDialog
        // with the over_relation string, and accepting it finishes the screen.
        ConversationActivity closed = open(main, Conversation.ConversationType.PRIVATE, "13800000004", "赵六", null);
        String over = closed.getString(R.string.over_relation_customer_or_supplier);
        // A one-slot array lets the lambda keep the dialog it found, since a captured local must
        // stay effectively final. The search filters all shown dialogs because other dialogs may
        // be showing too.
        Dialog[] tip = new Dialog[1];
        Backend.waitFor(() -> (tip[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TipDialog
                && over.equals(((TextView) d.findViewById(R.id.dialog_tip_content)).getText().toString())).findFirst().orElse(null)) != null);
        tip[0].findViewById(R.id.dialog_tip_positive).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void pluginsOpenGroupAppsAndCardsOpenTheirDetail() throws Exception {
        ConversationActivity chat = open(main("13800000001"), GROUP, "G001", "研发部交流群", null);
        // redirect_uri is the base URL with its /hmap-back/ segment removed.
        String authorize = server.baseUrl() + AUTHORIZE + server.baseUrl().replace("/hmap-back/", "");
        // Walks from the input up two parents to the extension bar. Its second child's first child
        // holds the plugin views, each with its title as second child, so this follows the
        // extension's layout.
        ViewGroup extension = (ViewGroup) input(chat).getParent().getParent();
        ViewGroup plugins = (ViewGroup) ((ViewGroup) extension.getChildAt(1)).getChildAt(0);
        String[] titles = new String[plugins.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) ((ViewGroup) plugins.getChildAt(i)).getChildAt(1)).getText().toString();
        }
        assertEquals("[活动, 通知, 问卷, 投票]", Arrays.toString(titles));
        // Plugin 1 is the notice plugin; its URL adds the group id to the authorized notice page.
        plugins.getChildAt(1).performClick();
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(authorize + "/notice/index.html?groupId=G001", page.getStringExtra("target_url"));
        BaseOpenNetViewActivity web = Robolectric.buildActivity(BaseOpenNetViewActivity.class, page).setup().get();
        assertEquals("通知", text(web, R.id.view_header_title));
        // Clears the log, then opens the vote plugin's page fully, so that no log line may contain
        // client_secret.
        ShadowLog.clear();
        plugins.getChildAt(3).performClick();
        Robolectric.buildActivity(BaseOpenNetViewActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("client_secret"));
        }

        // Each row gives the name used in the message type and ids, the field prefix in the extra,
        // the page path, the expected page title, the description and image view id names, and the
        // content; a non-empty content marks an expired card.
        String[][] cards = {
                {"Act", "activity", "active", "活动", "txt_act_description", "img_act", ""},
                {"ActModify", "activity", "active", "活动", "txt_act_description", "img_act", ""},
                {"ActExpire", "activity", "active", "活动", "txt_act_description", "img_act", "已过期"},
                {"Ntf", "inform", "notice", "通知", "txt_ntf_description", "img_ntf", ""},
                {"Qnr", "questionnaire", "questionnaire", "问卷", "txt_questionnaire_description", "img_questionnaire", ""},
                {"QnrExpire", "questionnaire", "questionnaire", "问卷", "txt_questionnaire_description", "img_questionnaire", "已过期"},
                {"Vote", "vote", "vote", "投票", "txt_item1", "img_vote", ""},
                {"VoteExpire", "vote", "vote", "投票", "txt_vote_description", "img_vote", "已过期"}};
        for (String[] c : cards) {
            // A live card's description field holds 描述 plus its name. An expired card's holds the
            // title text instead.
            String f = c[1], text = c[6].isEmpty() ? "描述" + c[0] : "标题" + c[0];
            // Builds the JSON payload for message type HRMS:Grp<name>Msg. For Ntf the extra keys
            // are informId, informTitle and informContent, and other prefixes use Description. Ids
            // contain a space, for example Ntf 1, and every card uses the same image under the
            // server's files and the same expireDate.
            RongIMClient.getInstance().deliverMessage(GROUP, "G001", "13800000002", "HRMS:Grp" + c[0] + "Msg",
                    ("{\"content\":\"" + c[6] + "\",\"extra\":{\"" + f + "Id\":\"" + c[0] + " 1\",\"" + f + "Title\":\"标题" + c[0]
                            + "\",\"" + f + (f.equals("inform") ? "Content" : "Description") + "\":\"" + text + "\",\"options\":[\"" + text
                            + "\"],\"imageUri\":\"" + server.baseUrl() + "files/group/G001.png\",\"expireDate\":\"2024-05-01\"}}").getBytes(StandardCharsets.UTF_8));
        }
        ListView list = messages(chat);
        Backend.waitFor(() -> list.getCount() == cards.length);
        for (int i = 0; i < cards.length; i++) {
            String[] c = cards[i];
            View card = list.getAdapter().getView(i, null, list);
            // An expired card shows its content, a space and the expireDate as title, and its
            // title text in the description view. A live card shows its title and its description.
            String title = c[6].isEmpty() ? "标题" + c[0] : c[6] + " 2024-05-01";
            String text = c[6].isEmpty() ? "描述" + c[0] : "标题" + c[0];
            assertEquals(title + "|" + text, ((TextView) card.findViewById(R.id.txt_title)).getText() + "|"
                    + ((TextView) card.findViewById(chat.getResources().getIdentifier(c[4], "id", chat.getPackageName()))).getText());
            assertTrue(c[0], ((ImageView) card.findViewById(chat.getResources().getIdentifier(c[5], "id", chat.getPackageName()))).getDrawable() != null);
            // Each click starts the card's detail page, which is read back before the next card.
            list.performItemClick(card, i, i);
            page = shadowOf(chat).getNextStartedActivity();
            // The detail URL adds the page path and detailId to the authorized base. The space in
            // the id stays raw except on vote cards, where it is encoded, giving detailId=Vote%201
            // but detailId=Ntf 1.
            assertEquals(authorize + "/" + c[2] + "/index.html?detailId=" + c[0] + (c[0].startsWith("Vote") ? "%20" : " ") + "1#/main/detail",
                    page.getStringExtra("target_url"));
            assertEquals(c[3], page.getStringExtra("title"));
        }
    }

    /** Logs in, then starts the main screen as after a restart: it readies the IM kit and connects with the kept token. */
    public static Activity main(String account) throws Exception {
        Backend.login(account, "123456");
        // Logging out first means the wait below only passes once the new main screen has
        // connected again with the stored token.
        RongIM.getInstance().logout();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(() -> account.equals(RongIMClient.getInstance().getCurrentUserId()));
        return main;
    }

    /** Opens a conversation the way the app does (RongIM.startConversation) and builds the screen. */
    public static ConversationActivity open(Activity from, Conversation.ConversationType type, String id, String title,
                                            Bundle extras) {
        RongIM.getInstance().startConversation(from, type, id, title, extras);
        return build(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Resolving the implicit conversation intent through the package manager checks the manifest
     * route to ConversationActivity instead of trusting the intent.
     */
    private static ConversationActivity build(Intent intent) {
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    private static ListView messages(ConversationActivity chat) {
        // The message list is taken as the first child of the conversation fragment's root view,
        // so this follows the fragment's layout.
        return (ListView) ((ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView()).getChildAt(0);
    }

    private static void send(ConversationActivity chat, String text) {
        // The send button is the input's second sibling, so text is set first and then that view
        // is clicked.
        input(chat).setText(text);
        ((ViewGroup) input(chat).getParent()).getChildAt(1).performClick();
    }

    public static TextView input(ConversationActivity chat) {
        return ((MyConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.conversation))
                .getRongExtension().getInputEditText();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view for the position, so rows outside the visible range can be read
        // too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt)).getText().toString();
    }

    /** The text of the conversation's newest message in the IM store, or null. */
    public static String latest(Conversation.ConversationType type, String id) {
        // The callback fills this list, and it is only read after the looper has been idled.
        final List<Message> out = new ArrayList<>();
        RongIM.getInstance().getLatestMessages(type, id, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                out.addAll(list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Casts the content to TextMessage, so this is only for conversations whose newest message
        // is text.
        return out.isEmpty() ? null : ((TextMessage) out.get(0).getContent()).getContent();
    }
}
