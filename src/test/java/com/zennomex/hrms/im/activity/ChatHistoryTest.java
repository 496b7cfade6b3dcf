/*
 * Robolectric tests of the chat history screens: group info, the file, image and link lists, the
 * message record, and the search screen with its calendar. setUp starts a server and logs in the
 * first account before each test, and tearDown stops the server. start, next and open build
 * activities from intents that Robolectric recorded; ids, text and seq read and build expected
 * list content; drag, more and option fake gestures and dialog choices. ids also checks the year
 * headers while it reads a list.
 */
package com.zennomex.hrms.im.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zennomex.hrms.Backend;
import com.zennomex.hrms.R;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.uimessage.UIMessage;

import backend.BackendServer;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.zennomex.hrms.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Every test starts logged in as the first account; the group info test logs in again as
        // another.
        Backend.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // Builds and sets up an activity of the class the intent names; the cast is unchecked, so
        // a wrong T fails only where the caller assigns the result.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static <T extends Activity> T next(Activity from) throws Exception {
        // Starts the activity that from last launched; if it launched none, the null intent fails
        // inside start.
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> type, String msgId) throws Exception {
        // Opens a history screen on group G001, with the conversation type passed as its int
        // value.
        return start(intent(type).putExtra("targetId", "G001").putExtra("conversationType", Conversation.ConversationType.GROUP.getValue()).putExtra("msgId", msgId));
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The ids a history list shows, checking that each year header stands once, before its year's rows. */
    static List<String> ids(AdapterView<?> list) {
        // Rows whose messageId is YEAR are headers that carry the year label in dateTime; every
        // other row's first four date characters plus 年 must equal the last header.
        List<String> ids = new ArrayList<>();
        String year = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            UIMessage m = (UIMessage) list.getAdapter().getItem(i);
            if ("YEAR".equals(m.getMessageId())) {
                // The first argument reads the old header before the assignment runs, so the
                // previous and new headers are compared and the new one is then kept; a repeated
                // header fails.
                assertNotEquals(year, year = m.getDateTime());
            } else {
                assertEquals(year, m.getDateTime().substring(0, 4) + "年");
                ids.add(m.getMessageId());
            }
        }
        return ids;
    }

    /**
     * seq("G4F", 3) gives G4F1, G4F2, G4F3.
     */
    static List<String> seq(String prefix, int n) {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            ids.add(prefix + i);
        }
        return ids;
    }

    /** Drags a finger on view from y by dy and lets go. */
    static void drag(View view, float y, float dy) {
        // One down, six moves spread over 600 ms and an up at 700 ms; with y 600 and dy -550 the
        // finger moves in steps of about 92 px and ends at 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 50, y + dy * i / 6, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** Scrolls the list to its end and pulls up to load more. */
    static void more(Activity screen, ListView list) {
        // Selects the last row and idles so the list is at its end before the upward drag; a
        // pull-up loads more only from the end.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(screen.findViewById(R.id.refreshLayout), 600, -550);
    }

    private static void option(int which) {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Clicks entry which in the list inside the newest dialog.
        shadowOf((ListView) content.getChildAt(0)).performItemClick(which);
    }

    @Test
    public void groupInfoOpensFilesImagesAndLinksThenForwardPictureAndRecord() throws Exception {
        // Logs in as the account whose history holds group G004.
        Backend.login("13800000005", "123456");
        GroupInfo group = new GroupInfo();
        group.setGroupId("G004");
        // The GroupInfo carries only the group id.
        GroupInfoActivity info = start(intent(GroupInfoActivity.class).putExtra("GROUP_INFO", group));
        info.findViewById(R.id.txt_files).performClick();
        MsgFileListActivity files = next(info);
        ListView fileList = files.findViewById(R.id.ls_view);
        // The first page holds 50 files; pulling up adds five more.
        waitFor(() -> ids(fileList).equals(seq("G4F", 50)));
        more(files, fileList);
        waitFor(() -> ids(fileList).equals(seq("G4F", 55)));
        TextView box = files.findViewById(R.id.view_search_edit);
        box.setText("周报5");
        // The search matches by text: the key hits file 5 and files 50 to 55.
        waitFor(() -> ids(fileList).equals(Arrays.asList("G4F5", "G4F50", "G4F51", "G4F52", "G4F53", "G4F54", "G4F55")));
        // erased, then the search key, then 取消: each reloads the history, which shows once
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        files.findViewById(R.id.view_search_cancel).performClick();
        Backend.waitForReplies();
        // After all three reloads the list is back to the first page only, shown once.
        assertEquals(seq("G4F", 50), ids(fileList));
        // Row 1 is the first file after the year header.
        fileList.getAdapter().getView(1, null, fileList).findViewById(R.id.rlt_file).performClick();
        assertTrue(shadowOf(files).getNextStartedActivity().getDataString().endsWith("files/chat/plan.txt"));
        files.findViewById(R.id.view_header_right).performClick();
        // Tries to pick ten non-header rows; the tenth is refused with a toast and the counter
        // stays at 9.
        for (int i = 0, picked = 0; picked < 10; i++) {
            if (!"YEAR".equals(((UIMessage) fileList.getItemAtPosition(i)).getMessageId())) {
                fileList.getAdapter().getView(i, null, fileList).findViewById(R.id.ckb_img).performClick();
                picked++;
            }
        }
        assertEquals("已选9个", text(files, R.id.tv_has_select));
        assertTrue(ShadowToast.showedToast("您最多只能选择9个文件"));
        // Two more clicks on the header button leave select mode and enter it again, which clears
        // the selection.
        files.findViewById(R.id.view_header_right).performClick();
        files.findViewById(R.id.view_header_right).performClick();
        assertEquals("已选0个", text(files, R.id.tv_has_select));
        fileList.getAdapter().getView(1, null, fileList).findViewById(R.id.ckb_img).performClick();
        files.findViewById(R.id.tv_send).performClick();
        // Send passes the picked messages as a parcelable list.
        ArrayList<MessageContent> picked = shadowOf(files).getNextStartedActivity().getParcelableArrayListExtra("messages");
        assertEquals(1, picked.size());
        assertEquals("周报1.txt", ((FileMessage) picked.get(0)).getName());

        info.findViewById(R.id.txt_imgs).performClick();
        MsgImgListActivity images = next(info);
        RecyclerView grid = images.findViewById(R.id.img_list);
        waitFor(() -> grid.getChildCount() > 2);
        grid.getChildAt(1).findViewById(R.id.iv_img).performClick();
        MyPicturePagerActivity picture = next(images);
        // Tapping the picture closes the viewer.
        picture.findViewById(R.id.img_picture).performClick();
        assertTrue(picture.isFinishing());
        images.findViewById(R.id.view_header_right).performClick();
        grid.getChildAt(1).findViewById(R.id.ckb_img).performClick();
        images.findViewById(R.id.tv_save).performClick();
        // Saving writes the image under hmap on external storage; two more seconds of looper time
        // must close the dialog.
        File saved = new File(Environment.getExternalStorageDirectory(), "hmap/G4I1.jpg");
        waitFor(saved::isFile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        info.findViewById(R.id.txt_links).performClick();
        MsgLinkListActivity links = next(info);
        ListView linkList = links.findViewById(R.id.ls_view);
        // Links load the same way: 50 at first, 55 after a pull-up.
        waitFor(() -> ids(linkList).size() == 50);
        more(links, linkList);
        waitFor(() -> ids(linkList).equals(seq("G4L", 55)));
        int at = 0;
        while (!"G4L10".equals(((UIMessage) linkList.getItemAtPosition(at)).getMessageId())) {
            at++;
        }
        // Opening link G4L10 shows it in context: 11 rows, with G4L10 at index 5.
        linkList.performItemClick(null, at, at);
        MsgRecordActivity record = next(links);
        ListView records = record.findViewById(R.id.lsv_messages);
        waitFor(() -> records.getCount() == 11);
        assertEquals("G4L10", ((UIMessage) records.getItemAtPosition(5)).getMessageId());
        records.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A pull down at the top adds five rows above (G4F12 becomes first); a pull up at the end
        // adds five below, ending with G4F7.
        drag(record.findViewById(R.id.refreshLayout), 50, 550);
        waitFor(() -> records.getCount() == 16);
        assertEquals("G4F12", ((UIMessage) records.getItemAtPosition(0)).getMessageId());
        more(record, records);
        waitFor(() -> records.getCount() == 21);
        assertEquals("G4F7", ((UIMessage) records.getItemAtPosition(20)).getMessageId());
        // The long press goes to the first child of row 7's content view; option 0 copies the text
        // to the clipboard and option 1 forwards the same message.
        Runnable press = () -> ((ViewGroup) records.getAdapter().getView(7, null, records).findViewById(R.id.rc_content)).getChildAt(0).performLongClick();
        press.run();
        option(0);
        assertEquals("第10周例会纪要", ((ClipboardManager) record.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        press.run();
        option(1);
        picked = shadowOf(record).getNextStartedActivity().getParcelableArrayListExtra("messages");
        assertEquals("第10周例会纪要", ((TextMessage) picked.get(0)).getContent());
    }

    @Test
    public void searchFindsByKeyAndTheCalendarOpensOnlyDaysWithRecords() throws Exception {
        MsgSearchActivity search = open(MsgSearchActivity.class, null);
        GridView days = search.findViewById(R.id.grv_days);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Set<String> expected = new HashSet<>();
        // The days that have records lie 40, 12, 3, 1 and 0 days back from now, and only these are
        // enabled in the calendar grid.
        for (int back : new int[]{40, 12, 3, 1, 0}) {
            expected.add(df.format(System.currentTimeMillis() - back * 86400000L));
        }
        Set<String> enabled = new HashSet<>();
        // The wait collects enabled days until at least one shows up.
        waitFor(() -> {
            for (int i = 0; i < days.getCount(); i++) {
                if (days.getAdapter().isEnabled(i)) {
                    enabled.add((String) days.getItemAtPosition(i));
                }
            }
            return !enabled.isEmpty();
        });
        assertEquals(expected, enabled);
        for (int i = 0; i < days.getCount(); i++) {
            // Clicking the day 12 days back opens a record with two rows.
            if (days.getItemAtPosition(i).equals(df.format(System.currentTimeMillis() - 12 * 86400000L))) {
                days.performItemClick(null, i, i);
            }
        }
        ListView dayRecords = ((MsgRecordActivity) next(search)).findViewById(R.id.lsv_messages);
        waitFor(() -> dayRecords.getCount() == 2);

        ((TextView) search.findViewById(R.id.view_search_edit)).setText("迭代");
        // Three hits for the key, in the order shown; the second, a file, opens the record at
        // MSG0004.
        ListView results = search.findViewById(R.id.lsv_results);
        waitFor(() -> results.getChildCount() == 3);
        String found = "";
        for (int i = 0; i < 3; i++) {
            found += text(results.getChildAt(i), R.id.txt_msg) + "|";
        }
        assertEquals("评审材料已上传，请查收迭代计划。|迭代计划.txt|大家好，本周五下午三点开迭代评审会。|", found);
        results.performItemClick(results.getChildAt(1), 1, 1);
        assertEquals("MSG0004", shadowOf(search).getNextStartedActivity().getStringExtra("msgId"));
    }

    @Test
    public void headerRowsEmptySelectionClearedSearchAndEmptyRecordDoNoHarm() throws Exception {
        MsgLinkListActivity links = open(MsgLinkListActivity.class, null);
        ListView linkList = links.findViewById(R.id.ls_view);
        waitFor(() -> linkList.getChildCount() == 2);
        // With two rows, row 0 is a year header: clicking or long-clicking it starts nothing, and
        // the long click returns false.
        linkList.performItemClick(linkList.getChildAt(0), 0, 0);
        assertFalse(linkList.getOnItemLongClickListener().onItemLongClick(linkList, linkList.getChildAt(0), 0, 0));
        assertNull(shadowOf(links).getNextStartedActivity());

        MsgFileListActivity files = open(MsgFileListActivity.class, null);
        ListView fileList = files.findViewById(R.id.ls_view);
        // A search with no match empties the list; cancel restores both rows.
        waitFor(() -> fileList.getCount() == 2);
        ((TextView) files.findViewById(R.id.view_search_edit)).setText("会议纪要");
        waitFor(() -> fileList.getCount() == 0);
        files.findViewById(R.id.view_search_cancel).performClick();
        waitFor(() -> fileList.getCount() == 2);

        MsgImgListActivity images = open(MsgImgListActivity.class, null);
        waitFor(() -> ((RecyclerView) images.findViewById(R.id.img_list)).getChildCount() == 2);
        // Save with nothing selected shows no dialog.
        images.findViewById(R.id.view_header_right).performClick();
        images.findViewById(R.id.tv_save).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // For an unknown message id, loading ends with the empty view, and a pull down does not
        // leave the layout refreshing.
        MsgRecordActivity record = open(MsgRecordActivity.class, "MSG9999");
        waitFor(() -> record.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, record.findViewById(R.id.ev_empty).getVisibility());
        SmartRefreshLayout refresh = record.findViewById(R.id.refreshLayout);
        drag(refresh, 50, 550);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aFileOpensOnlyInABrowsableAppAndLeavingTheImagesClosesTheSaveDialog() throws Exception {
        MsgFileListActivity files = open(MsgFileListActivity.class, null);
        ListView fileList = files.findViewById(R.id.ls_view);
        waitFor(() -> fileList.getCount() == 2);
        fileList.getAdapter().getView(1, null, fileList).findViewById(R.id.rlt_file).performClick();
        // A file opens through an intent with CATEGORY_BROWSABLE.
        assertTrue(shadowOf(files).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));

        // Opened with a targetId only, without conversationType.
        ActivityController<MsgImgListActivity> images = Robolectric.buildActivity(MsgImgListActivity.class, intent(MsgImgListActivity.class).putExtra("targetId", "G001")).setup();
        RecyclerView grid = images.get().findViewById(R.id.img_list);
        waitFor(() -> grid.getChildCount() == 2);
        images.get().findViewById(R.id.view_header_right).performClick();
        grid.getChildAt(1).findViewById(R.id.ckb_img).performClick();
        images.get().findViewById(R.id.tv_save).performClick();
        // Destroying the screen while it saves must dismiss its dialog; waitForReplies lets late
        // replies land on the closed screen before tearDown.
        images.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Backend.waitForReplies();
    }
}
