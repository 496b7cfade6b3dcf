/*
 * Shows one catalogue's apps in a four-column grid. The catalogue list is parsed from the
 * "resultAppList" extra and picked by "index". BaseAppActivity does the opening and downloading;
 * this class hands it the tapped app and looks up that app's progress bar, continue button and
 * bean by menuId.
 */
package com.zennomex.hrms.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.ApplicationManageAdapter;
import com.zennomex.hrms.adapter.OnRecyclerViewItemClickListener;
import com.zennomex.hrms.base.BaseAppActivity;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.ApplicationGroupBean;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.UpdateProgressbar;

import java.util.ArrayList;

/**
 * The apps of one catalogue ("index" into the catalogues of "resultAppList"); a tap opens or
 * downloads the app as the apps page does.
 */
public class SubAppActivity extends BaseAppActivity {
    private final ArrayList<ApplicationBean> mApps = new ArrayList<>();
    private ApplicationManageAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_sub_app);
        setStatusBar(true);
        int index = getIntent().getIntExtra("index", 0);
        // The whole catalogue list travels as a JSON string and is parsed again here.
        ArrayList<ApplicationGroupBean> groups = new ApplicationBeanBiz().pareJson(getIntent().getStringExtra("resultAppList")).getCategoryAppList();
        // An index outside the list leaves the title unset and the grid empty, without throwing.
        if (index >= 0 && index < groups.size()) {
            ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(groups.get(index).getTitle());
            mApps.addAll(groups.get(index).getmDataList());
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_sub_app);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new ApplicationManageAdapter(this, mApps, R.layout.layout_fragment_application_item_one, R.layout.layout_fragment_application_item_two);
        mAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                // The cast assumes every tapped row uses the second item layout, whose holder has
                // the progress bar and continue button.
                ApplicationManageAdapter.ViewHolderTwo holder = (ApplicationManageAdapter.ViewHolderTwo) viewHolder;
                openOrDownloadPage(mApps.get(position), holder.progressbar, holder.rltContinue, null);
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Download state can change while the screen is hidden, so it is refreshed and the grid
        // redrawn on each resume.
        mAdapter.downInfoChanged();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected UpdateProgressbar getProgressBar(String menuId) {
        // The adapter finds the view by menuId. It is used by the base class while a download
        // progresses.
        return mAdapter.getProgressBarById(menuId);
    }

    @Override
    protected RelativeLayout getRltContinueBtn(String menuId) {
        return mAdapter.getContinueBtnById(menuId);
    }

    @Override
    public ApplicationBean getAppicationBeanByMenuId(String menuId) {
        // A linear search that returns the first app with this menuId, or null if there is none.
        for (ApplicationBean bean : mApps) {
            if (bean.getMenuId().equals(menuId)) {
                return bean;
            }
        }
        return null;
    }
}
