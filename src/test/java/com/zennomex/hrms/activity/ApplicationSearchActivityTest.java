/*
 * Robolectric tests of the application search screen, which is opened from the search box of the
 * all-applications screen. tap types a key, reads the filtered result names from the list, and can
 * click one of the results. Depending on the app's state, a result then shows a download dialog,
 * opens the native or web page, or shows a toast. The search activity is kept in a field so the
 * helpers act on whichever screen openSearch built last.
 */
package com.zennomex.hrms.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.*;

import com.zennomex.hrms.*;
import com.zennomex.hrms.base.*;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSearchActivityTest extends AppScreens {
    /**
     * Replaced on each openSearch call, so after a second call every helper and check targets the
     * new screen.
     */
    private ApplicationSearchActivity search;

    /** Opens the search from the all-applications screen's search box. */
    private void openSearch() throws Exception {
        ApplicationActivity all = openAll();
        all.findViewById(R.id.id_search_editSearch).performClick();
        // Built from the intent the search box started, so it carries whatever extras the all-apps
        // screen put there.
        search = Robolectric.buildActivity(ApplicationSearchActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the result names as they are before any click. A negative position only reads. The
     * names are read right after setText, so this relies on the list being filtered while the text
     * is set.
     */
    private List<String> tap(String key, int position) {
        ((EditText) search.findViewById(R.id.id_app_seach_edit)).setText(key);
        ListView results = search.findViewById(R.id.id_app_seach_listview);
        List<String> names = new ArrayList<>();
        // Reads the adapter items rather than the row views, so the count does not depend on
        // layout.
        for (int i = 0; i < results.getCount(); i++) names.add(((ApplicationBean) results.getItemAtPosition(i)).getMenuName());
        if (position >= 0) results.performItemClick(null, position, 0);
        return names;
    }

    @Test
    public void searchFindsAppsAndDownloadsTheOneTapped() throws Exception {
        // Renaming M105 lets the key Hr match it regardless of case. The highlight check then
        // expects the coloured span to cover the uppercase HR in the name.
        server.setMenuField("M105", "menuName", "eHR薪资");
        openSearch();
        assertEquals(Arrays.asList("eHR薪资"), tap("Hr", -1));
        ListView results = search.findViewById(R.id.id_app_seach_listview);
        Spanned name = (Spanned) ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.txt_name)).getText();
        // Takes the first ForegroundColorSpan; the check assumes the name carries exactly the one
        // highlight.
        Object mark = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals("HR", name.subSequence(name.getSpanStart(mark), name.getSpanEnd(mark)).toString());
        // The key 报 matches two apps. Position 1 picks 报销审批, and the download started below
        // carries M103 in its ApplicationBean extra.
        assertEquals(Arrays.asList("报销", "报销审批"), tap("报", 1));
        dialog("应用下载").findViewById(R.id.dialog_tip_positive).performClick();
        // Accepting the download dialog finishes the search screen before the download runs.
        assertTrue(search.isFinishing());
        assertEquals("M103", ((ApplicationBean) runDownload(DownloadService.MSG_START).getSerializableExtra("ApplicationBean")).getMenuId());
        assertTrue(HotpatchDataBaseUtils.isMenuExist(app("M102", null)));

        openSearch();
        // In a new search session the approval app is installed, so the tap starts the native page
        // from the application context and the intent is read from the application shadow.
        tap("报销审批", 0);
        Intent page = started(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), BaseOpenNativeActivity.class);
        assertEquals("www/M103/approve.html", page.getStringExtra("target_url"));
        search.findViewById(R.id.id_app_search_delete).performClick();
        // After the delete button, an empty key is expected to list nothing.
        assertEquals(0, tap("", -1).size());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click debouncer is static: let it re-enable
        search.findViewById(R.id.id_app_search_cancel).performClick();
        assertTrue(search.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTapOffersItsOwnAppAndMissingPackagesAreNotOpened() throws Exception {
        // Only a database record is written for M102. The tap still shows the download dialog with
        // the app's description, and no activity is started.
        HotpatchDataBaseUtils.replace(app("M102", "1.0.1"), "M102/index.html");
        openSearch();
        tap("报销", 0);
        Dialog first = dialog("应用下载");
        assertEquals("费用报销填写", text(first, R.id.dialog_tip_content));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        first.findViewById(R.id.dialog_tip_negative).performClick();
        // A second tap on another app must show that app's own description, not the one left from
        // the first dialog.
        tap("审批", 0);
        assertEquals("审批下属的报销单", text(dialog("应用下载"), R.id.dialog_tip_content));
        ShadowDialog.getLatestDialog().dismiss();

        // This app gives a toast and no showing dialog. The announcement app after it opens in the
        // web view activity.
        tap("考勤", 0);
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap("公告", 0);
        started(shadowOf(search).getNextStartedActivity(), BaseOpenNetViewActivity.class);
    }
}
