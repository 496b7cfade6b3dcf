package com.zennomex.hrms.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.zennomex.hrms.view.TipDialog;

/**
 * Asks the user to let the app run in the background: the system screen that exempts it from
 * battery optimisation.
 */
public class IntentWrapperUtil {

    /**
     * When the app is not yet exempt and the system has the screen, explains why (reason comes
     * first, e.g. "为了更好地收到消息，") and opens it on the user's consent.
     */
    public void whiteListMatters(final Activity activity, String reason) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String pkg = activity.getPackageName();
        PowerManager power = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
        if (power.isIgnoringBatteryOptimizations(pkg)) {
            return;
        }
        PackageManager pm = activity.getPackageManager();
        Intent request = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + pkg));
        if (request.resolveActivity(pm) == null) {
            request = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            if (request.resolveActivity(pm) == null) {
                return;
            }
        }
        final Intent intent = request;
        CharSequence label = activity.getApplicationInfo().loadLabel(pm);
        new TipDialog.Builder(activity)
                .setTitle("提示")
                .setContent(reason + "请允许" + label + "忽略电池优化，保持在后台运行。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
