/*
 * Checks two pickers that an offline app page opens through its bridge: a staff picker with one
 * preselected member and a limit of two, and a country code picker with a search box. Each picker
 * is started for a result with its own request code and is built from that intent. Its result goes
 * back to the page through WebPage.answer, which returns the page's callback text.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.widget.*;

import com.zennomex.hrms.*;
import com.zennomex.hrms.base.WebPage;
import com.zennomex.hrms.contact2.activity.Contact2Activity;

import backend.BackendServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PagePickersTest {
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
    public void pagePicksStaffAndCountryCode() throws Exception {
        Backend.login("13800000001", "123456");
        WebPage page = WebPage.offline("M102", "报销");
        page.call("BaseBridge", "openHmapContact", "{orgId:'1001',defaultMembers:['10002'],maxNum:2}");
        IntentForResult started = page.started();
        // Request code 2 marks the staff pick; the country code pick below uses 5.
        assertEquals(2, started.requestCode);
        // A message sent while the picker is open must not take its answer.
        assertNull(page.call("info", "ToastBridge", "showToast", "{text:'选择同事'}"));
        Activity picker = Robolectric.buildActivity(Contact2Activity.class, started.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lsv_staff);
        Backend.waitFor(() -> list.getCount() == 4);
        assertEquals(1, list.getCheckedItemCount());
        // One of the first two rows is the preselected member; the other row is checked as the
        // second person, which reaches maxNum 2.
        int other = list.isItemChecked(0) ? 1 : 0;
        list.performItemClick(null, other, other);
        // A third pick is refused with a toast, because maxNum is 2.
        list.performItemClick(null, 3, 3);
        assertEquals("最多选择2人", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.view_header_right).performClick();
        assertTrue(picker.isFinishing());
        String staff = page.answer(started, picker);
        // The reply is the ok callback with a JSON list of both chosen people and a total of 2,
        // the preselected member included.
        assertTrue(staff, staff.startsWith("ok {\"rows\":[{") && staff.endsWith("}],\"success\":true,\"total\":2}"));
        assertTrue(staff.contains("\"userId\":\"10002\""));

        page.call("BaseBridge", "selectCountryCode", "{}");
        started = page.started();
        assertEquals(5, started.requestCode);
        picker = Robolectric.buildActivity(CountryCodeActivity.class, started.intent).setup().get();
        ListView codes = (ListView) picker.findViewById(R.id.lsv_codes);
        Backend.waitFor(() -> codes.getCount() == 8);
        ((EditText) picker.findViewById(R.id.edt_search)).setText("新加坡");
        // Typing a search term narrows the eight codes to one match.
        Backend.waitFor(() -> codes.getCount() == 1);
        codes.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals("ok {\"countryCode\":\"+65\"}", page.answer(started, picker));
    }
}
