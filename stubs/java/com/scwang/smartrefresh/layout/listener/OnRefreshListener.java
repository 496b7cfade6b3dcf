// Stand-in for the SmartRefreshLayout pull-to-refresh library 1.0.x (com.scwang.smartrefresh.layout), written from this app's calls: told when a pull-down refresh starts.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /** The listener calls refreshLayout.finishRefresh() when its work is done. */
    void onRefresh(RefreshLayout refreshLayout);
}
