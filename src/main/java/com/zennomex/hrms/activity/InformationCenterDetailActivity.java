/*
 * Shows the message bean that startActivity passes as a Parcelable under "detail". Title, time and
 * content are always set. The extras string is parsed as JSON, and each of the "vin", "date" and
 * "type" values is shown with its label only when non-empty. Missing extras or malformed JSON
 * leave those rows as the layout defines them.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.InformationDetailBean;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.view.BaseHeaderBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a message group: title, time, content and its extras (order number, date, type).
 */
public class InformationCenterDetailActivity extends BaseSwipeActivity {

    public static void startActivity(Activity activity, InformationDetailBean detail) {
        Intent intent = new Intent(activity, InformationCenterDetailActivity.class);
        // The cast selects the Parcelable overload of putExtra. A bean that is not Parcelable
        // throws ClassCastException here.
        intent.putExtra("detail", (Parcelable) detail);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_center_detail);
        setStatusBar(true);
        InformationDetailBean detail = getIntent().getParcelableExtra("detail");
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getString(R.string.msg_detail_title));
        ((TextView) findViewById(R.id.txt_title)).setText(detail.getPushListTitle());
        ((TextView) findViewById(R.id.txt_time)).setText(detail.getCreationDate());
        ((TextView) findViewById(R.id.txt_content)).setText(detail.getPushListContent());
        // A null params object becomes a null string, so null and empty extras both take the early
        // return.
        String extras = detail.getExtrasParams() == null ? null : detail.getExtrasParams().getExtras();
        if (StringUtils.isEmpty(extras)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(extras);
            // optString returns an empty string for a missing key, so setExtra skips that row. For
            // example, {"vin":"A1"} shows only the order number row.
            setExtra(R.id.txt_order_num, R.string.main_info_order_num, object.optString("vin"));
            setExtra(R.id.txt_get_date, R.string.main_info_get_date, object.optString("date"));
            setExtra(R.id.txt_order_type, R.string.main_info_order_type, object.optString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setExtra(int viewId, int labelRes, String value) {
        if (!StringUtils.isEmpty(value)) {
            TextView textView = (TextView) findViewById(viewId);
            // The label and the value are joined with no separator, so any spacing must be part of
            // the label string.
            textView.setText(getString(labelRes) + value);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
