// Stand-in for the RongCloud IM kit (io.rong.imkit.plugin), written from this app's calls: one entry of the conversation screen's plugin row (icon, title, click).
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {

    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    /** The entry was tapped in {@code currentFragment}'s input area {@code extension}. */
    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
