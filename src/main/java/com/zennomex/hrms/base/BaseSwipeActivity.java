package com.zennomex.hrms.base;

import android.support.v7.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;

/**
 * Base of the app's AppCompat screens.
 */
public abstract class BaseSwipeActivity extends AppCompatActivity {

    /**
     * Status bar icons: dark ones for a light bar (true), light ones for a dark bar (false).
     */
    public void setStatusBar(boolean darkText) {
        ImmersionBar.with(this).statusBarDarkFont(darkText).init();
    }
}
