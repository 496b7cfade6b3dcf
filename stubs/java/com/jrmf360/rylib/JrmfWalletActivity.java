// Stand-in for the JRMF red-packet payment kit (com.jrmf360.rylib), written from this app's calls: the wallet screen, built in code; the payment service is not open here, so the balance is 0.00 and the service answers "未开通".
package com.jrmf360.rylib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the wallet screen in code as a padded white vertical column of centred text rows, with dp
 * and sp sizes scaled to the display.
 */
public class JrmfWalletActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        root.addView(text("钱包", 20, Color.BLACK, Gravity.CENTER));
        TextView label = text("余额（元）", 14, Color.GRAY, Gravity.CENTER);
        label.setPadding(0, dp(32), 0, 0);
        root.addView(label);
        // A fixed balance: nothing is read from an account.
        root.addView(text("0.00", 36, Color.BLACK, Gravity.CENTER));
        TextView state = text("支付服务：未开通", 14, Color.RED, Gravity.CENTER);
        state.setPadding(0, dp(24), 0, 0);
        root.addView(state);

        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private TextView text(String s, int sp, int color, int gravity) {
        TextView view = new TextView(this);
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(gravity);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
