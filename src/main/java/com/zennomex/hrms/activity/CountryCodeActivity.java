/*
 * Lists calling codes from the server and returns the chosen one. Each text change in the search
 * box sends a new request with the trimmed text as key. Only the reply for the latest key replaces
 * the list, so a slow earlier reply cannot overwrite a newer one. codes and labels are filled in
 * parallel, so a tapped row's position indexes both.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.EmptyView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a country or region calling code from the server's list; RESULT_OK with "param2" = the code.
 */
public class CountryCodeActivity extends BaseSwipeActivity {
    /**
     * codes.get(i) is the code of the row that shows labels.get(i); both are cleared and refilled
     * together.
     */
    private final ArrayList<String> codes = new ArrayList<>();
    private final ArrayList<String> labels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EmptyView emptyView;
    /**
     * The key of the most recent request; replies for any other key are dropped.
     */
    private String shownKey;

    public static void startActivity(Activity activity, String title, int requestCode) {
        Intent intent = new Intent(activity, CountryCodeActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        setStatusBar(true);
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getIntent().getStringExtra("title"));
        emptyView = (EmptyView) findViewById(R.id.ev_empty);
        ListView lsvCodes = (ListView) findViewById(R.id.lsv_codes);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels);
        lsvCodes.setAdapter(adapter);
        lsvCodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes codes, not labels, so only the code goes back in
                // "param2".
                setResult(RESULT_OK, new Intent().putExtra("param2", codes.get(position)));
                finish();
            }
        });
        ((EditText) findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends a request. Typing "ch" sends "c" and then "ch"; if the "c"
                // reply arrives last, shownKey makes it be ignored.
                load(s.toString().trim());
            }
        });
        // Loads once with an empty key before any typing.
        load("");
    }

    private void load(final String key) {
        shownKey = key;
        String url;
        try {
            // URL-encoding keeps spaces and non-ASCII text intact in the query string.
            url = String.format(Constants.URL_GET_COUNTRY_CODE, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this early return is not reached on a standard
            // runtime.
            return;
        }
        OkHttpClientManager.getAsyn(new HttpInfoBean(url, "GET", ""), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(getApplicationContext(), R.string.check_nerwork_status, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Stale replies are dropped before the lists are cleared, so the rows on screen
                // stay as they were.
                if (!key.equals(shownKey)) {
                    return;
                }
                // Cleared before parsing. A JSON error part way through leaves the rows read so
                // far, and codes and labels stay the same length because a missing "code" throws
                // before either add.
                codes.clear();
                labels.clear();
                try {
                    JSONArray rows = new JSONObject(response).getJSONArray("rows");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        codes.add(row.getString("code"));
                        // The label is the name, two spaces and the code; a missing name becomes
                        // an empty string.
                        labels.add(row.optString("name") + "  " + row.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                emptyView.showIfEmpty(codes.isEmpty());
            }
        });
    }
}
