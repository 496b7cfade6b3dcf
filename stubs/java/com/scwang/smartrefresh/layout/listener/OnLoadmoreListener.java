// Stand-in for the SmartRefreshLayout pull-to-refresh library 1.0.x (com.scwang.smartrefresh.layout), written from this app's calls: told when a pull-up (or automatic) load-more starts.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {

    /** The listener calls refreshLayout.finishLoadmore() when its work is done. */
    void onLoadmore(RefreshLayout refreshLayout);
}
