/*
 * Lets the user draw a pattern on a PatternLockView, checks it against the pattern stored for the
 * saved account, and saves a new pattern after it is drawn twice the same way. A verifying flag
 * and firstPattern carry the screen from checking the old pattern, to the first drawing, to the
 * confirmation. A wrong-try counter kept in preferences sends the user to the password fragment
 * after five misses. That fragment's callback resets the flow to drawing a new pattern. The
 * activity result code is set to failure on entry and replaced only on success.
 */
package com.zennomex.hrms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.fragment.LoginVerifyFragment;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.PatternLockView;

/**
 * Pattern lock. ACTIVE_MODE 0 sets a pattern (101 set / 102 not), 2 checks the old one and sets a
 * new one (106 / 105), 201 checks the pattern to turn the lock on (202 / 203). Five wrong tries,
 * or "forgot", re-verify the password (LoginVerifyFragment), after which a new pattern is set.
 */
public class PatternLockActivity extends BaseSwipeActivity implements PatternLockView.OnPatternListener {

    public interface OnPatternResult {
        void onLoginVerify();
    }

    private static final int MAX_WRONG = 5;
    private int mode;
    private String account;
    /** Drawing the stored pattern (else drawing a new one). */
    private boolean verifying;
    /** First drawing of the new pattern, null until drawn. */
    private String firstPattern;
    private TextView txtHint;
    private TextView txtForgot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_pattern_lock);
        setStatusBar(true);
        mode = getIntent().getIntExtra("ACTIVE_MODE", 0);
        account = SharedPreferenceUtils.getSavedLoginUserAcount();
        // Set first so that leaving early, e.g. with Back, reports failure. In mode 2 this is 105
        // until a new pattern is saved.
        setResult(mode == 0 ? 102 : mode == 2 ? 105 : 203);
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getString(mode == 0 ? R.string.login_pattern_set
                : mode == 2 ? R.string.main_setting_pattern_modify : R.string.login_pattern_verify));
        txtHint = (TextView) findViewById(R.id.txt_pattern_hint);
        txtForgot = (TextView) findViewById(R.id.txt_pattern_forgot);
        txtForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginVerify();
            }
        });
        ((PatternLockView) findViewById(R.id.pattern_view)).setOnPatternListener(this);
        // Mode 0 always draws a new pattern. Other modes check first only if this account already
        // has one, otherwise they go straight to drawing.
        verifying = mode != 0 && SharedPreferenceUtils.hasPatternByUser(account);
        showStep(verifying ? R.string.login_pattern_old : R.string.login_pattern_draw);
        // The miss count lives in preferences, so a user who reached five misses earlier goes to
        // the password check as soon as the screen reopens.
        if (verifying && SharedPreferenceUtils.getPatternWrongTime() >= MAX_WRONG) {
            showLoginVerify();
        }
    }

    private void showStep(int hint) {
        txtHint.setText(hint);
        txtForgot.setVisibility(verifying ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPattern(String pattern) {
        // Any pattern shorter than four characters is rejected. It does not count as a wrong try
        // and does not touch firstPattern.
        if (pattern.length() < 4) {
            txtHint.setText(R.string.login_pattern_short);
        } else if (verifying) {
            if (SharedPreferenceUtils.getPatternLoginResult(account, pattern)) {
                SharedPreferenceUtils.clearPatternWrongTime();
                // In mode 201 a correct pattern is enough. Mode 2 goes on to draw the replacement.
                if (mode == 201) {
                    done(202);
                } else {
                    verifying = false;
                    showStep(R.string.login_pattern_draw);
                }
            } else {
                // left is five minus the count the call returns, e.g. a returned 3 leaves 2 tries.
                // At zero or below, the password check opens.
                int left = MAX_WRONG - SharedPreferenceUtils.addPatternWrongTime();
                if (left > 0) {
                    txtHint.setText(getString(R.string.login_pattern_wrong, left));
                } else {
                    showLoginVerify();
                }
            }
        } else if (firstPattern == null) {
            firstPattern = pattern;
            showStep(R.string.login_pattern_again);
        } else if (firstPattern.equals(pattern)) {
            // Both drawings matched, so the pattern is saved. The password is also stored for the
            // lock only when the screen came from login with a non-empty password.
            SharedPreferenceUtils.savePatternPassword(account, pattern);
            String password = getIntent().getStringExtra(LoginActivity.PASSWORD);
            if (getIntent().getBooleanExtra(LoginActivity.LOCK_FROM_LOGIN, false) && !StringUtils.isEmpty(password)) {
                SharedPreferenceUtils.setUserPasswordForLock(account, password);
            }
            // Success code per mode: 0 gives 101, 2 gives 106, and any other mode gives 202.
            done(mode == 0 ? 101 : mode == 2 ? 106 : 202);
        } else {
            // A mismatch drops both drawings, so the user starts again from the first one.
            firstPattern = null;
            txtHint.setText(R.string.login_pattern_mismatch);
        }
    }

    private void showLoginVerify() {
        LoginVerifyFragment fragment = LoginVerifyFragment.newInstance();
        fragment.setResult(new OnPatternResult() {
            @Override
            public void onLoginVerify() {
                afterLoginVerify();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_verify, fragment).commit();
    }

    /** The password was right: the user draws a new pattern. */
    private void afterLoginVerify() {
        // Removes whatever fragment holds the container, which is the verify fragment added by
        // showLoginVerify.
        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fl_verify)).commit();
        SharedPreferenceUtils.clearPatternWrongTime();
        verifying = false;
        // Clearing firstPattern keeps a half-finished drawing from being compared with the next
        // one.
        firstPattern = null;
        showStep(R.string.login_pattern_draw);
    }

    /**
     * Replaces the failure code set in onCreate.
     */
    private void done(int result) {
        setResult(result);
        finish();
    }
}
