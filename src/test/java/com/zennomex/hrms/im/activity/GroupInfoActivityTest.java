/*
 * Robolectric tests that drive the group and discussion info screens opened from a chat, against a
 * backend that is started before each test and stopped after it. Each test opens a
 * ConversationActivity through the ConversationActivityTest helpers and clicks the group icon.
 * `follow` then builds each screen from the intent that was started, and `back` hands a finished
 * screen's result to its caller, so the chat can react to a rename, a member change or a quit.
 * Replies from the network arrive asynchronously, so every check on loaded data polls with
 * `Backend.waitFor`. `follow` consumes started intents in order, so its calls must match the order
 * in which screens were started.
 */
package com.zennomex.hrms.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zennomex.hrms.Backend;
import com.zennomex.hrms.fragment.InformationFragmentTest;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.ConversationActivity;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.uimessage.UIMessage;

import backend.BackendServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zennomex.hrms.activity.ConversationActivityTest.input;
import static com.zennomex.hrms.activity.ConversationActivityTest.latest;
import static com.zennomex.hrms.activity.ConversationActivityTest.main;
import static com.zennomex.hrms.activity.ConversationActivityTest.open;
import static com.zennomex.hrms.activity.ConversationActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {
    private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;
    private BackendServer server;

    @Before
    public void setUp() {
        // A fresh server for each test keeps renames, added members, transfers and quits from
        // leaking into the other tests.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void groupInfoFromChatRenamesTheChatAndAtListMentionsAMember() throws Exception {
        ConversationActivity chat = open(main("13800000002"), GROUP, "G001", "研发部交流群", null);
        GroupInfoActivity info = groupInfo(chat, 5);
        // The bulletin text is filled from the group-details reply, so waiting for it ensures the
        // details have loaded before the rename starts.
        Backend.waitFor(() -> text(info, R.id.txt_bulletin).contains("每周五下午三点迭代评审"));
        info.findViewById(R.id.rl_group_name).performClick();
        // The rename dialog's custom container holds the EditText as its first child, and the cast
        // chain depends on that layout.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("研发部");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name counts as applied only once the screen sets result code 5 after the server
        // replies.
        Backend.waitFor(() -> shadowOf(info).getResultCode() == 5);
        // Without delivering that result, the chat keeps its old title and the following assertion
        // fails.
        back(chat, info);
        assertEquals("研发部", text(chat, R.id.txt_title));
        int[] ids = {R.id.txt_search_msg, R.id.txt_files, R.id.txt_imgs, R.id.txt_links};
        List<Class<? extends Activity>> pages = Arrays.asList(MsgSearchActivity.class, MsgFileListActivity.class, MsgImgListActivity.class, MsgLinkListActivity.class);
        // `ids` and `pages` are parallel arrays, so index i pairs each entry with the screen it
        // must open, and every screen must receive the group id as `targetId`.
        for (int i = 0; i < ids.length; i++) {
            info.findViewById(ids[i]).performClick();
            assertEquals("G001", follow(info, pages.get(i)).getIntent().getStringExtra("targetId"));
        }

        // Appending "@" to the chat input is what starts the member picker that is followed next.
        input(chat).append("@");
        ATListActivity at = follow(chat, ATListActivity.class);
        ListView members = (ListView) at.findViewById(R.id.lsv_list);
        Backend.waitFor(() -> members.getCount() == 2);
        // Clicking row 0 returns RESULT_OK, and the chat inserts that member's mention followed by
        // a trailing space.
        shadowOf(members).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
        assertEquals("@张三 ", input(chat).getText().toString());
    }

    @Test
    public void switchesAvatarClearTransferAndQuitChangeTheGroup() throws Exception {
        ConversationActivity chat = open(main("13800000002"), GROUP, "G001", "研发部交流群", null);
        // Delivers an earlier message so that clearing the history has something to remove, which
        // `latest` confirms by returning null afterwards.
        RongIMClient.getInstance().deliverMessage(GROUP, "G001", "13800000001", TextMessage.obtain("旧消息"));
        // With the added members the grid settles at 20 cells, and positions 18 and 19 hold the
        // delete and create tiles, so member cells come before the tiles.
        server.addGroupMembers("G001", 19);
        GroupInfoActivity info = groupInfo(chat, 20);
        assertEquals("delete create", cell(info, 18) + " " + cell(info, 19));
        // All three switches are clicked in a row. Only the contact switch is awaited through its
        // toast, and the other two are checked afterwards through the server and local
        // preferences.
        for (int id : new int[]{R.id.switch_no_disturb, R.id.switch_top, R.id.switch_contact}) {
            info.findViewById(id).performClick();
        }
        Backend.waitFor(() -> ShadowToast.showedToast("群组添加至通讯录成功"));
        info.findViewById(R.id.switch_open_invite).performClick();
        Backend.waitFor(() -> group().contains("\"openInvite\":\"N\""));
        assertTrue(group().contains("\"isBinding\":\"Y\""));
        // The pinned setting is kept locally as JSON keyed by `msgId`.
        assertTrue(SharedPreferenceUtils.getMessagesTop().toString().contains("\"msgId\":\"G001\""));
        // The mute state is read back straight from the server with conversationType 3 for this
        // group.
        assertTrue(post("getMessageFree", "{\"conversationType\":3,\"targetId\":\"G001\"}").contains("\"isMuted\":1"));

        info.findViewById(R.id.txt_clear_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_positive).performClick();
        Backend.waitFor(() -> ShadowToast.showedToast(info.getString(R.string.chat_cleared)));
        assertNull(latest(GROUP, "G001"));

        info.findViewById(R.id.rl_group_avatar).performClick();
        File png = new File(info.getCacheDir(), "avatar.png");
        // Writes a real 8x8 PNG into the cache directory, so the activity result returned below
        // points at a readable image file.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker that the avatar click started for a result, passing the PNG's file
        // Uri as the chosen data.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        Backend.waitFor(() -> group().contains("upload"));

        info.findViewById(R.id.txt_transfer).performClick();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_positive).performClick();
        Backend.waitFor(() -> info.findViewById(R.id.txt_transfer).getVisibility() == View.GONE);
        assertEquals(20, grid(info).getCount());
        // After the transfer, position 19 holds a member instead of a tile, while the grid still
        // has 20 cells.
        assertEquals("成员17", cell(info, 19));
        // `[^}]*` keeps the match inside a single JSON object, so the name and the owner role must
        // belong to the same member record.
        assertTrue(InformationFragmentTest.serverGet(server, "i/api/rongCloudGroup/queryGroupMemberListByGroupID?groupId=G001")
                .toString().matches(".*\"userName\":\"张三\"[^}]*\"groupRole\":\"群主\".*"));
        info.findViewById(R.id.txt_quit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_positive).performClick();
        // Quitting sets result code 101, and the server's member count then reads 21.
        Backend.waitFor(() -> shadowOf(info).getResultCode() == 101);
        assertTrue(group().contains("\"memberCount\":21"));
    }

    /**
     * The cast to StaffInfo is valid only at positions that hold members, not at tile positions.
     */
    private static String cell(GroupInfoActivity info, int position) {
        return ((StaffInfo) grid(info).getItemAtPosition(position)).getUserName();
    }

    private String group() throws Exception {
        return InformationFragmentTest.serverGet(server, "i/api/rongCloudGroup/queryGroupInfoByGroupId?groupId=G001").toString();
    }

    /**
     * Sends a JSON POST under the group API, authenticated with the stored token. The call runs
     * synchronously on the test thread and returns the reply body as a string.
     */
    private String post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "i/api/rongCloudGroup/" + path)
                .header("Authorization", "Bearer " + SharedPreferenceUtils.getToken())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    @Test
    public void removedMembersAndADismissedGroupComeBackToTheChat() throws Exception {
        ConversationActivity chat = open(main("13800000002"), GROUP, "G001", "研发部交流群", null);
        GroupInfoActivity info = groupInfo(chat, 5);
        // Cell 3 of the five-cell grid opens GroupMembersActivity for removing members.
        grid(info).performItemClick(null, 3, 0);
        GroupMembersActivity remove = follow(info, GroupMembersActivity.class);
        shadowOf((ListView) remove.findViewById(R.id.lv_members)).performItemClick(1);
        // The header button confirms removal of the selected row, and the screen finishes only
        // after the server accepts.
        remove.findViewById(R.id.view_header_right).performClick();
        Backend.waitFor(remove::isFinishing);
        back(info, remove);
        // Result code 6 from the members screen reaches the info screen, and a second `back`
        // carries it on to the chat, whose count then reads "(2)".
        assertEquals(6, shadowOf(info).getResultCode());
        back(chat, info);
        assertEquals("(2)", text(chat, R.id.txt_title_count));

        // After the removal, the regrid settles at 4 cells instead of 5.
        GroupInfoActivity again = groupInfo(chat, 4);
        again.findViewById(R.id.txt_quit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_positive).performClick();
        Backend.waitFor(() -> shadowOf(again).getResultCode() == 101);
        back(chat, again);
        // Quitting the group also finishes the chat once result 101 is delivered.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void discussionInfoAndAtListComeFromTheDiscussion() throws Exception {
        Activity main = main("13800000001");
        // A one-element array lets the anonymous callback hand the new discussion id back to the
        // test method.
        final String[] id = new String[1];
        RongIM.getInstance().createDiscussion("评审讨论", Arrays.asList("13800000002"), new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                id[0] = discussionId;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        Backend.waitFor(() -> id[0] != null);
        ConversationActivity chat = open(main, Conversation.ConversationType.DISCUSSION, id[0], "讨论", null);
        input(chat).append("@");
        ATListActivity at = follow(chat, ATListActivity.class);
        // The picker receives both account ids in `AT_LIST`, yet its list shows only one row.
        assertEquals(Arrays.asList("13800000001", "13800000002"), at.getIntent().getStringArrayListExtra("AT_LIST"));
        assertEquals(1, ((ListView) at.findViewById(R.id.lsv_list)).getCount());

        chat.findViewById(R.id.img_group).performClick();
        DiscussionInfoActivity info = follow(chat, DiscussionInfoActivity.class);
        // The discussion screen sets result code 3 after loading, and delivering it renames the
        // chat to the discussion's name.
        Backend.waitFor(() -> shadowOf(info).getResultCode() == 3);
        back(chat, info);
        assertEquals("评审讨论", text(chat, R.id.txt_title));
        info.findViewById(R.id.txt_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_positive).performClick();
        // `back` reads the info screen's result code after the quit is confirmed, and delivering
        // it finishes the chat.
        back(chat, info);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void membersListOpensOneMembersMessages() throws Exception {
        GroupInfoActivity info = groupInfo(open(main("13800000005"), GROUP, "G004", "周报群", null), 5);
        info.findViewById(R.id.rl_all_members).performClick();
        GroupMembers2Activity members = follow(info, GroupMembers2Activity.class);
        // Nine rows mix letter headers with member names, loaded asynchronously.
        Backend.waitFor(() -> members.lvMembers.getCount() == 9);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            rows.add(((StaffInfo) members.lvMembers.getItemAtPosition(i)).getUserName());
        }
        assertEquals(Arrays.asList("C", "陈明", "Q", "钱七", "W", "吴刚", "Z", "周红", "郑丽"), rows);
        // Dragging to 22.5/27 of the side bar's height selects letter W. The tip then shows W and
        // the list selects position 4, where the W header sits.
        ChatHistoryTest.drag(members.sideBarView, members.sideBarView.getHeight() * 22.5f / 27, 0);
        assertEquals("W", members.txtTip.getText().toString());
        assertEquals(4, members.lvMembers.getSelectedItemPosition());
        StaffInfo other = new StaffInfo();
        other.setLetter("#");
        assertEquals(0, new com.zennomex.hrms.utils.CompareSortStaffInfo().compare(other, other));
        // Position 6 is the Z header, so clicking it starts nothing.
        shadowOf(members.lvMembers).performItemClick(6);
        assertNull(shadowOf(members).getNextStartedActivity());
        shadowOf(members.lvMembers).performItemClick(1);
        MsgMemberActivity messages = follow(members, MsgMemberActivity.class);
        // page takes 20, 40 and 60, so n takes 20, 40 and 55. `more` is triggered only while n is
        // below 55, so the last page adds the remaining 15 messages.
        for (int page = 20; page <= 60; page += 20) {
            int n = Math.min(page, 55);
            Backend.waitFor(() -> messages.listView.getCount() == n);
            if (n < 55) {
                ChatHistoryTest.more(messages, messages.listView);
            }
        }
        for (int i = 0; i < 55; i++) {
            UIMessage row = (UIMessage) messages.listView.getItemAtPosition(i);
            // Messages are listed oldest first, with ids G4F1 through G4F55.
            assertEquals("陈明 G4F" + (i + 1), row.getUserName() + " " + row.getMessageId());
        }
        shadowOf(messages.listView).performItemClick(0);
        Intent record = shadowOf(messages).getNextStartedActivity();
        assertEquals(MsgRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("G4F1", record.getStringExtra("msgId"));

        ((EditText) members.searchBar.findViewById(R.id.view_search_edit)).setText("周");
        // The filter leaves a letter header and one member, so the member sits at position 1.
        Backend.waitFor(() -> members.lvMembers.getCount() == 2);
        assertEquals("周红", ((StaffInfo) members.lvMembers.getItemAtPosition(1)).getUserName());
    }

    /** Opens the chat's group info and waits for its member grid (members and tiles). */
    private static GroupInfoActivity groupInfo(ConversationActivity chat, int cells) throws Exception {
        chat.findViewById(R.id.img_group).performClick();
        GroupInfoActivity info = follow(chat, GroupInfoActivity.class);
        // The count must match exactly, so a wrong `cells` value keeps waiting instead of failing
        // at once.
        Backend.waitFor(() -> grid(info).getCount() == cells);
        return info;
    }

    private static AdapterView<?> grid(GroupInfoActivity info) {
        return (AdapterView<?>) info.findViewById(R.id.grv_members);
    }

    /**
     * Each call pops the next started intent, checks its target class and builds that activity
     * through its full setup lifecycle with that intent.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity from, Activity to) {
        // The started screen's own intent is what lets the shadow match this result to the request
        // it started.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }
}
