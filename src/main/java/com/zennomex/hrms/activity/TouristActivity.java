/*
 * Turns on tourist mode in preferences as soon as it opens and shows a message screen explaining
 * guest use. Its single button returns to the login screen and finishes this one.
 */
package com.zennomex.hrms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.view.BaseHeaderBar;

/** Guest entry: marks tourist mode and explains it; the button goes back to a fresh login screen. */
public class TouristActivity extends BaseSwipeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_message);
        setStatusBar(true);
        // Written in onCreate, so the flag is set even if the user leaves without pressing the
        // button.
        SharedPreferenceUtils.setIsTouristMode(true);
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getString(R.string.login_tourist_title));
        ((TextView) findViewById(R.id.txt_message)).setText(R.string.login_tourist_tip);
        TextView txtAction = (TextView) findViewById(R.id.txt_action);
        txtAction.setText(R.string.login_tourist_go);
        txtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a new login screen leaves tourist mode in its onCreate
                Intent intent = new Intent(TouristActivity.this, LoginActivity.class);
                // If a login screen is already in the task, the screens above it are cleared.
                // finish() then removes this one either way.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
