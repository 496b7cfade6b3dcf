package com.zennomex.hrms.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.AdsBean;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

/**
 * Launcher: shows the saved splash ad (if any) for a moment, then opens the main screen when a
 * token is stored, else the login screen, handing on the push extras (and the ad when tapped).
 */
public class SplashActivity extends BaseSwipeActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            goNext(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_splash);
        setStatusBar(true);
        final AdsBean ads = Utils.getSavedAds();
        if (ads != null) {
            ImageView imgAds = (ImageView) findViewById(R.id.img_splash_ads);
            imgAds.setImageBitmap(BitmapFactory.decodeFile(ads.getPicturePath()));
            imgAds.setVisibility(View.VISIBLE);
            imgAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goNext(ads);
                }
            });
        }
        handler.postDelayed(next, ads == null ? 1000 : 2000);
    }

    private void goNext(AdsBean ads) {
        if (isFinishing()) {
            return;
        }
        handler.removeCallbacks(next);
        boolean loggedIn = !StringUtils.isEmpty(SharedPreferenceUtils.getToken());
        Intent intent = new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class);
        // BUNDLE_EXTRA, MESSAGE_BEAN and CAN_OPEN of a push go on as they came
        intent.putExtras(getIntent());
        if (ads != null) {
            intent.putExtra("EXTRA_ADS", ads);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(next);
        super.onDestroy();
    }
}
