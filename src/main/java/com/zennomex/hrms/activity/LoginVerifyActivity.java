/*
 * Shows LoginVerifyFragment so the user re-enters their password, and listens for the fragment's
 * verified callback through the OnPatternResult interface. When that callback fires, it opens
 * BindPhoneActivity with the default action, the bind title and the stored token, and closes
 * itself.
 */
package com.zennomex.hrms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.fragment.LoginVerifyFragment;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.view.BaseHeaderBar;

/** Re-verifies the password (LoginVerifyFragment), then opens BindPhoneActivity to bind a new phone. */
public class LoginVerifyActivity extends BaseSwipeActivity implements PatternLockActivity.OnPatternResult {

    public static void startActivityForReBindPhone(Activity activity) {
        activity.startActivity(new Intent(activity, LoginVerifyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_login_verify);
        setStatusBar(true);
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getString(R.string.login_bind_title));
        // This activity is the result listener, so a successful verification lands in
        // onLoginVerify below.
        LoginVerifyFragment fragment = LoginVerifyFragment.newInstance();
        fragment.setResult(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_verify, fragment).commit();
    }

    @Override
    public void onLoginVerify() {
        // The token is read at the moment verification succeeds, so BindPhoneActivity gets
        // whatever token is stored then.
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("EXTRA_ACTION", "ACTION_DEFAULT");
        intent.putExtra("EXTRA_WINDOW_TITLE", getString(R.string.login_bind_title));
        intent.putExtra("token", SharedPreferenceUtils.getToken());
        startActivity(intent);
        // Finishing here keeps Back on the bind screen from returning to the password check.
        finish();
    }
}
