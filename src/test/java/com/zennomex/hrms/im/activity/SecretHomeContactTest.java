/*
 * Robolectric tests for the contact picker and the secret-room screens, run against a backend that
 * is started and stopped around each test. Tests sign in with `Backend.login`, start screens
 * through ChatHistoryTest's `intent`, `start` and `next` helpers, and poll asynchronous loading
 * with `waitFor`. ContactActivity is driven in several modes through the "mode" extra. The helpers
 * `contacts`, `research` and `row` bring it to a department list and find rows by their label. The
 * secret-room tests pass a password between the enter, create, info and invite screens, then check
 * what SharedPreferenceUtils keeps and what the server reports.
 */
package com.zennomex.hrms.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.hrms.Backend;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.ConversationActivity;
import com.zennomex.hrms.bean.Company;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.bean.TopContactBean;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import backend.BackendServer;
import io.rong.imlib.model.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static com.zennomex.hrms.Backend.waitFor;
import static com.zennomex.hrms.im.activity.ChatHistoryTest.intent;
import static com.zennomex.hrms.im.activity.ChatHistoryTest.next;
import static com.zennomex.hrms.im.activity.ChatHistoryTest.start;
import static com.zennomex.hrms.im.activity.ChatHistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Secret homes and IM contacts; inviting into a secret home goes through the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class SecretHomeContactTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // A fresh server for each test keeps created rooms, invitations and dissolved groups from
        // affecting the other tests.
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The picker counts as loaded once its expandable list has more than one entry.
     */
    private static ContactActivity contacts(Intent intent) throws Exception {
        ContactActivity contacts = start(intent);
        waitFor(() -> ((ExpandableListView) contacts.findViewById(R.id.elv_contact)).getCount() > 1);
        return contacts;
    }

    /**
     * Flat position 1 opens the organisation list. Opening the department row there reloads the
     * list, which settles at 3 rows before the list is returned.
     */
    private static ListView research(ContactActivity contacts) throws Exception {
        ((ExpandableListView) contacts.findViewById(R.id.elv_contact)).performItemClick(null, 1, 1);
        ListView org = contacts.findViewById(R.id.lv_org);
        row(org, "研发部").performClick();
        waitFor(() -> org.getCount() == 3);
        return org;
    }

    /**
     * Scans fresh adapter views by index with no end condition, so callers must pass a name that
     * is present. The label id depends on whether the row is a member layout (`txt_name`) or a
     * department layout (`txt_dept_name`), and matching is by prefix.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(row.findViewById(R.id.txt_name) != null ? R.id.txt_name : R.id.txt_dept_name);
            if (label.getText().toString().startsWith(name)) {
                return row;
            }
        }
    }

    /**
     * Builds a GroupInfo that carries only the id, plus the password extra, as the minimum the
     * info screen is started with here.
     */
    private static SecretHomeInfoActivity info(String groupId, String password) throws Exception {
        GroupInfo group = new GroupInfo();
        group.setGroupId(groupId);
        return start(intent(SecretHomeInfoActivity.class).putExtra("GROUP_INFO", group).putExtra("PASSWORD", password));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void quit(SecretHomeInfoActivity info) {
        info.findViewById(R.id.txt_quit_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_positive).performClick();
    }

    @Test
    public void contactsPickFromTheOrganisationToCreateAGroupThatSearchFinds() throws Exception {
        // Mode 4 with IS_INSIDE false opens the picker on the organisation tree used to create a
        // group.
        Backend.login("13800000001", "123456");
        ContactActivity contacts = contacts(intent(ContactActivity.class).putExtra("mode", 4).putExtra("IS_INSIDE", false));
        ListView org = research(contacts);
        CheckBox me = row(org, "张三").findViewById(R.id.checkbox);
        // The signed-in user's row is pre-checked and not clickable, so only the other pick counts
        // toward "确定(1)".
        assertTrue(me.isChecked() && !me.isClickable());
        row(org, "李四").performClick();
        assertEquals("确定(1)", text(contacts, R.id.view_header_right));
        contacts.findViewById(R.id.view_header_right).performClick();
        waitFor(contacts::isFinishing);
        // Confirming finishes the picker and starts a chat whose Uri carries the new group's id as
        // `targetId`.
        String created = shadowOf(contacts).getNextStartedActivity().getData().getQueryParameter("targetId");

        IMSearchActivity search = Robolectric.buildActivity(IMSearchActivity.class).setup().get();
        type(search, R.id.view_search_edit, "李四");
        ListView results = search.findViewById(R.id.lv_result);
        // Searching a member's name returns two rows, and the row at index 1 opens the created
        // group.
        waitFor(() -> results.getCount() == 2);
        results.performItemClick(null, 1, 1);
        assertEquals(created, shadowOf(search).getNextStartedActivity().getData().getQueryParameter("targetId"));
    }

    @Test
    public void aFrequentContactIsPickedForADiscussion() throws Exception {
        Backend.login("13800000001", "123456");
        TopContactBean often = new TopContactBean();
        often.setAccountNumber("13800000002");
        often.setTargetName("李四");
        // Seeds a frequent contact into the local database so that the picker shows it in its last
        // group.
        ContactDataBaseUtils.replace(often);
        ContactActivity contacts = contacts(intent(ContactActivity.class).putExtra("mode", 1));
        ExpandableListView home = contacts.findViewById(R.id.elv_contact);
        // The last group is at index getGroupCount() - 1, and its child 0 is the seeded contact.
        int last = home.getExpandableListAdapter().getGroupCount() - 1;
        View row = home.getExpandableListAdapter().getChildView(last, 0, true, null, home);
        assertEquals("李四", text(row, R.id.txt_name));
        row.findViewById(R.id.checkbox).performClick();
        contacts.findViewById(R.id.view_header_right).performClick();
        waitFor(contacts::isFinishing);
        Uri chat = shadowOf(contacts).getNextStartedActivity().getData();
        assertTrue(chat.getPath().endsWith("/discussion"));
        // A chat for a discussion has a path ending in "/discussion", and its title joins the
        // members' names with "、".
        assertEquals("张三、李四", chat.getQueryParameter("title"));
    }

    @Test
    public void suppliersSelectAllAndTheOrganisationChoice() throws Exception {
        Backend.login("13800000001", "123456");
        ContactActivity contacts = contacts(intent(ContactActivity.class).putExtra("mode", 4).putExtra("IS_INSIDE", false));
        ((ExpandableListView) contacts.findViewById(R.id.elv_contact)).performItemClick(null, 2, 2);
        waitFor(() -> contacts.findViewById(R.id.list_view) != null && ((ListView) contacts.findViewById(R.id.list_view)).getCount() == 20);
        ListView suppliers = contacts.findViewById(R.id.list_view);
        ChatHistoryTest.more(contacts, suppliers);
        waitFor(() -> suppliers.getCount() == 21);
        // The header checkbox selects every loaded supplier, so the button counts 21.
        contacts.findViewById(R.id.checkbox).performClick();
        waitFor(() -> text(contacts, R.id.view_header_right).equals("确定(21)"));
        assertTrue(((CheckBox) contacts.findViewById(R.id.checkbox)).isChecked());

        OrgSelectActivity select = start(intent(OrgSelectActivity.class).putExtra("companies", new ArrayList<>(Arrays.asList(
                new Company("1001", "示例科技有限公司", null, "Y"), new Company("1002", "示例物流有限公司", null, "N")))));
        ((ListView) select.findViewById(R.id.lv_org)).performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        ContactActivity inside = next(select);
        waitFor(() -> ((ExpandableListView) inside.findViewById(R.id.elv_contact)).getCount() == 2);
        assertEquals("示例物流有限公司", text(inside, R.id.txt_company));
    }

    @Test
    public void memberEntersWithThePasswordIntoTheSecretConversationAndQuits() throws Exception {
        Backend.login("13800000002", "123456");
        MessageBean room = new MessageBean();
        room.setType(MessageBean.TYPE.IM);
        room.setConversationType(Conversation.ConversationType.GROUP);
        room.setMessageId("G002");
        room.setTitle("项目密室");
        // One IM entry for the room is passed in as the home list's data.
        SecretHomeActivity home = start(intent(SecretHomeActivity.class).putParcelableArrayListExtra("messages",
                new ArrayList<>(Arrays.asList(room))));
        ((ListView) home.findViewById(R.id.lsv_msg)).performItemClick(null, 0, 0);
        EnterSecretHomeActivity enter = next(home);
        type(enter, R.id.edt_password, "123456");
        enter.findViewById(R.id.btn_ok).performClick();
        // A wrong password shows the error toast and starts nothing.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(enter).getNextStartedActivity());
        type(enter, R.id.edt_password, "888888");
        enter.findViewById(R.id.btn_ok).performClick();
        waitFor(enter::isFinishing);
        Intent open = shadowOf(enter).getNextStartedActivity();
        // The accepted password is forwarded to the chat as `TXT_MSG_SECRET_KEY`.
        assertEquals("888888", open.getStringExtra("TXT_MSG_SECRET_KEY"));

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        chat.findViewById(R.id.img_group).performClick();
        SecretHomeInfoActivity info = next(chat);
        waitFor(() -> text(info, R.id.txt_no_join_tip).equals("1人待加入"));
        assertEquals("退出密码房", text(info, R.id.txt_quit_group));
        quit(info);
        waitFor(info::isFinishing);
        // Quitting clears the stored password to an empty string and removes the last-entry time.
        assertEquals("", SharedPreferenceUtils.getSecretGroupPassword("G002"));
        assertNull(SharedPreferenceUtils.getLastEnterSecretTime("G002"));
        // The info screen's result is delivered to the chat with null data, and that alone
        // finishes the chat.
        shadowOf(chat).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
        waitFor(chat::isFinishing);
    }

    @Test
    public void quitRefusedByTheServerKeepsTheRoom() throws Exception {
        Backend.login("13800000002", "123456");
        SharedPreferenceUtils.setSecretGroupPassword("G002", "888888");
        SecretHomeInfoActivity info = info("G002", "888888");
        waitFor(() -> text(info, R.id.txt_quit_group).equals("退出密码房"));
        // With the server stopped, the quit request fails. The screen stays open with a toast, and
        // the stored password survives.
        server.stop();
        quit(info);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(info.isFinishing());
        assertEquals("888888", SharedPreferenceUtils.getSecretGroupPassword("G002"));
    }

    @Test
    public void creatorMakesARoomThenInvitesOnlyWithItsPassword() throws Exception {
        Backend.login("13800000001", "123456");
        SecretHomeActivity home = start(intent(SecretHomeActivity.class));
        home.findViewById(R.id.img_add).performClick();
        CreateSecretHActivity create = next(home);
        type(create, R.id.edt_name, "周会密室");
        type(create, R.id.edt_password, "123456");
        type(create, R.id.edt_password_confirm, "123456");
        create.findViewById(R.id.rlt_time).performClick();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        create.findViewById(R.id.tv_next).performClick();
        waitFor(create::isFinishing);
        // `getNextStartedActivity` pops one intent per call. The first intent carries the
        // password, and the second is the chat whose Uri holds the new group id.
        assertEquals("123456", shadowOf(create).getNextStartedActivity().getStringExtra("password"));
        String groupId = shadowOf(create).getNextStartedActivity().getData().getQueryParameter("targetId");
        // Returning the create screen's result to the home screen adds the new room to its list.
        shadowOf(home).receiveResult(create.getIntent(), Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertEquals(1, ((ListView) home.findViewById(R.id.lsv_msg)).getCount());

        SecretHomeInfoActivity info = info(groupId, "123456");
        GridView members = info.findViewById(R.id.grv_group_members);
        // Three grid cells load, and the pending row stays hidden while nobody is invited.
        waitFor(() -> members.getCount() == 3);
        assertEquals(View.GONE, info.findViewById(R.id.rl_group_no_join).getVisibility());
        // Cell 2 starts the invite picker, and its intent is reused for each password attempt.
        members.performItemClick(null, 2, 2);
        Intent invite = shadowOf(info).getNextStartedActivity();
        // The wrong password keeps the picker open with an error toast. Only the matching password
        // finishes it, and its result is then fed back to the info screen.
        for (String password : new String[]{"000000", "123456"}) {
            ContactActivity contacts = contacts(new Intent(invite).putExtra("password", password));
            row(research(contacts), "李四").performClick();
            contacts.findViewById(R.id.view_header_right).performClick();
            // Waits for either outcome: the picker finishing, or the header button being visible
            // again after a refusal.
            waitFor(() -> contacts.isFinishing() || contacts.findViewById(R.id.view_header_right).getVisibility() == View.VISIBLE);
            assertEquals(password.equals("123456"), contacts.isFinishing());
            if (contacts.isFinishing()) {
                shadowOf(info).receiveResult(invite, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
            } else {
                assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
            }
        }
        waitFor(() -> info.findViewById(R.id.rl_group_no_join).getVisibility() == View.VISIBLE);
        assertEquals("1人待加入", text(info, R.id.txt_no_join_tip));
        info.findViewById(R.id.rl_group_no_join).performClick();
        RecyclerView pending = ((SecretNoJoinActivity) next(info)).findViewById(R.id.rv_members);
        // The pending list has one row for the invited member, and activating it changes that
        // row's label.
        waitFor(() -> pending.getChildCount() == 1);
        pending.getChildAt(0).findViewById(R.id.txt_activate).performClick();
        waitFor(() -> text(pending.getChildAt(0), R.id.txt_activate).equals("已发送"));

        info.findViewById(R.id.switch_no_disturb).performClick();
        info.findViewById(R.id.rl_expire_time).performClick();
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        waitFor(() -> text(info, R.id.txt_expire_time).equals("一小时"));
        SecretHomeInfoActivity again = info(groupId, "123456");
        // A fresh info screen reads the settings back from the server. The switch's state is only
        // reachable through its private `opened` field, and the creator sees the dissolve label
        // instead of the quit label.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(again.findViewById(R.id.switch_no_disturb), "opened")
                && text(again, R.id.txt_expire_time).equals("一小时") && text(again, R.id.txt_quit_group).equals("解散密码房"));
        quit(again);
        waitFor(again::isFinishing);
        info(groupId, "123456");
        // After the room is dissolved, opening its info again shows the "group does not exist"
        // toast.
        waitFor(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
