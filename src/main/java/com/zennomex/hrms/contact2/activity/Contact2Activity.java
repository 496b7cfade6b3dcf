/*
 * Lets the user tick staff of one organisation in a multiple-choice list and hands the ticked rows
 * back to the caller as JSON. startActivityForResult passes the organisation id, the ids to
 * pre-tick and the limit. onCreate builds the list over labels, then load posts the organisation
 * id, fills the parallel lists staff and labels from the reply's rows, and pre-ticks the rows that
 * match. The header's right button shows the ticked count against the limit; tapping it runs
 * confirm, which maps ticked positions back to staff rows. staff, labels and the list positions
 * must stay index-aligned, since pre-ticking and confirm both rely on it.
 */
package com.zennomex.hrms.contact2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.view.BaseHeaderBar;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks up to maxNum staff of an organisation for a web page; result 2 with "staffInfos" = the
 * chosen staff rows as a JSON array text.
 */
public class Contact2Activity extends BaseSwipeActivity {
    /**
     * staff.get(i) is the full server row behind list position i and labels.get(i) is its visible
     * text; both lists grow only in onResponse, one entry each per row.
     */
    private final ArrayList<JSONObject> staff = new ArrayList<>();
    private final ArrayList<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView lsvStaff;
    private BaseHeaderBar headerBar;
    private int maxNum;

    public static void startActivityForResult(Activity activity, String orgId, ArrayList<String> defaultIds, int maxNum) {
        Intent intent = new Intent(activity, Contact2Activity.class);
        intent.putExtra("orgId", orgId);
        intent.putStringArrayListExtra("defaultIds", defaultIds);
        intent.putExtra("maxNum", maxNum);
        // Request code 2 matches the result code that confirm sets, so the caller can test either
        // one.
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact2);
        setStatusBar(true);
        // Without a maxNum extra the limit is 500.
        maxNum = getIntent().getIntExtra("maxNum", 500);
        headerBar = (BaseHeaderBar) findViewById(R.id.header_bar);
        headerBar.setTitle(getString(R.string.msg_contact_title));
        // The empty text is replaced by showCount straight after the list is set up.
        headerBar.setRightTextButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        lsvStaff = (ListView) findViewById(R.id.lsv_staff);
        lsvStaff.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels);
        lsvStaff.setAdapter(adapter);
        lsvStaff.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the row when this runs, so an over-limit tick is
                // undone here. With maxNum 3 and three rows ticked, ticking a fourth gives a count
                // of 4 > 3, so it is unticked and a toast names the limit. Unticking never trips
                // this test.
                if (lsvStaff.isItemChecked(position) && lsvStaff.getCheckedItemCount() > maxNum) {
                    lsvStaff.setItemChecked(position, false);
                    Toast.makeText(Contact2Activity.this, getString(R.string.msg_contact_max, maxNum), Toast.LENGTH_SHORT).show();
                }
                showCount();
            }
        });
        showCount();
        load(getIntent().getStringExtra("orgId"), getIntent().getStringArrayListExtra("defaultIds"));
    }

    private void load(String orgId, final ArrayList<String> defaultIds) {
        JSONObject body = new JSONObject();
        try {
            body.put("organizationId", orgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.URL_POST_CONTACT_ONE_TO_MANY_DEPTS_STAFF, "POST",
                SharedPreferenceUtils.getToken(), body.toString()), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(getApplicationContext(), R.string.check_nerwork_status, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    JSONArray rows = reply.optJSONArray("rows");
                    // A failed or row-less reply shows the server's message and leaves the list
                    // empty.
                    if (!reply.optBoolean("success") || rows == null) {
                        Toast.makeText(getApplicationContext(), reply.optString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        staff.add(row);
                        // The label is the name, two spaces, then the department path.
                        labels.add(row.optString("empName") + "  " + row.optString("deptInfoPath"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This also runs after a JSONException, so rows parsed before the bad one are
                // still shown.
                adapter.notifyDataSetChanged();
                // A row is pre-ticked when its userId, empCode or accountNumber is in defaultIds,
                // and only while fewer than maxNum rows are ticked. Matches beyond the limit are
                // dropped in list order.
                for (int i = 0; defaultIds != null && i < staff.size(); i++) {
                    JSONObject row = staff.get(i);
                    if (lsvStaff.getCheckedItemCount() < maxNum && (defaultIds.contains(row.optString("userId"))
                            || defaultIds.contains(row.optString("empCode")) || defaultIds.contains(row.optString("accountNumber")))) {
                        lsvStaff.setItemChecked(i, true);
                    }
                }
                showCount();
            }
        });
    }

    private void showCount() {
        // The button text is formatted from the current ticked count and maxNum.
        headerBar.setRightButtonText(getString(R.string.msg_contact_ok, lsvStaff.getCheckedItemCount(), maxNum));
    }

    private void confirm() {
        JSONArray chosen = new JSONArray();
        // get(i) is false for positions that were never touched.
        SparseBooleanArray checked = lsvStaff.getCheckedItemPositions();
        for (int i = 0; i < staff.size(); i++) {
            if (checked.get(i)) {
                chosen.put(staff.get(i));
            }
        }
        // The chosen rows are returned in list order; an empty selection returns "[]".
        setResult(2, new Intent().putExtra("staffInfos", chosen.toString()));
        finish();
    }
}
