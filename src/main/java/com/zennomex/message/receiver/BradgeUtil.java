package com.zennomex.message.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * The launcher badge: the unread count on the app's icon, through the common launcher broadcast.
 */
public class BradgeUtil {
    /** Shows {@code count} on the launcher icon (0 or less clears it). */
    public static void setCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
