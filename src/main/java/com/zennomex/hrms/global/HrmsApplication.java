package com.zennomex.hrms.global;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the application context for the static helpers.
 */
public class HrmsApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
