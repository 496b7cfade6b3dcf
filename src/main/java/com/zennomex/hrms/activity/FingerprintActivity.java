/*
 * Runs one fingerprint scan and reports the outcome through the activity result. The result starts
 * at 6 and only a successful scan replaces it with 5. On success the scan marks the fingerprint
 * lock on for the saved login account. If the screen was opened from login with a non-empty
 * password, that password is also stored for the lock. Leaving the screen cancels the running scan
 * through the shared cancellation signal.
 */
package com.zennomex.hrms.activity;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.view.BaseHeaderBar;

/**
 * Turns the fingerprint lock on (extra action 0) after a successful scan: result 5; cancelled,
 * failed or unsupported: result 6.
 */
public class FingerprintActivity extends BaseSwipeActivity {
    private CancellationSignal cancellationSignal;
    private TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_message);
        setStatusBar(true);
        // Set before any exit path, so the cancel button, Back, an unsupported device and scan
        // errors all return 6.
        setResult(6);
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getString(R.string.login_fp_title));
        txtMessage = (TextView) findViewById(R.id.txt_message);
        txtMessage.setText(R.string.login_fp_tip);
        TextView txtAction = (TextView) findViewById(R.id.txt_action);
        txtAction.setText(R.string.cancel);
        txtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This check comes before the signal is created, so on this path cancellationSignal stays
        // null and onDestroy skips the cancel.
        if (!Utils.isFingerprintEnable(this)) {
            Utils.showToast(getString(R.string.login_fp_unsupported));
            finish();
            return;
        }
        cancellationSignal = new CancellationSignal();
        FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // With a null handler the callbacks arrive on the main thread, so they can update
        // txtMessage directly.
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                String account = SharedPreferenceUtils.getSavedLoginUserAcount();
                SharedPreferenceUtils.setFingerprintLock(account, true);
                String password = getIntent().getStringExtra(LoginActivity.PASSWORD);
                // The password is stored only when LOCK_FROM_LOGIN is true and the password is
                // non-empty. Otherwise only the lock flag changes.
                if (getIntent().getBooleanExtra(LoginActivity.LOCK_FROM_LOGIN, false) && !StringUtils.isEmpty(password)) {
                    SharedPreferenceUtils.setUserPasswordForLock(account, password);
                }
                setResult(5);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match only changes the message. The scan keeps running,
                // so the user can try again.
                txtMessage.setText(R.string.login_fp_retry);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                txtMessage.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling the signal can still deliver an error callback. isFinishing skips the
                // toast and a second finish while the screen is already closing.
                if (!isFinishing()) {
                    Utils.showToast(String.valueOf(errString));
                    finish();
                }
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        super.onDestroy();
    }
}
