// Stand-in for the SmartRefreshLayout pull-to-refresh library 1.0.x (com.scwang.smartrefresh.layout), written from this app's calls: a header view shown above the content while it is pulled down and while it refreshes.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    /** The view the layout places above its content; its measured height is the refresh threshold. */
    View getView();

    /** Colours from setPrimaryColorsId, resolved: the first is the main colour. */
    void setPrimaryColors(int... colors);

    /**
     * The content is being pulled down (or springs back).
     *
     * @param percent offset / headerHeight: 1 or more means releasing now refreshes
     */
    void onPulling(float percent, int offset, int headerHeight);

    /** Released past the threshold: refreshing starts. */
    void onRefreshStart(RefreshLayout layout, int headerHeight);

    /** finishRefresh was called. */
    void onRefreshFinish(RefreshLayout layout, boolean success);
}
