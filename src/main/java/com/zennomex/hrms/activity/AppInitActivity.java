/*
 * Shows a busy screen while MulAppFragPresenter fetches the user's app menu, then closes with a
 * result code for the caller. The result is set to 3 before the request starts, so every way of
 * closing reports failure until the presenter reports success. refreshInformationView records the
 * init flag, switches the result to 2 and finishes. onCommonAppUpdate with null closes the screen
 * and keeps the 3. The presenter's other callbacks are ignored here.
 */
package com.zennomex.hrms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.ApplicationGroupBean;
import com.zennomex.hrms.bean.Company;
import com.zennomex.hrms.fragment.IMulApplicationFragment;
import com.zennomex.hrms.presenter.MulAppFragPresenter;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.hrms.view.banner.LoopModel;

import java.util.ArrayList;

/**
 * First login: loads and stores the user's apps through MulAppFragPresenter (SP orgApplist,
 * ACache APPLIST_CACHE and ORG_LIST); result 2 when done, 3 when it failed.
 */
public class AppInitActivity extends BaseSwipeActivity implements IMulApplicationFragment {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_message);
        setStatusBar(true);
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getString(R.string.login_init_title));
        ((TextView) findViewById(R.id.txt_message)).setText(R.string.login_init_tip);
        findViewById(R.id.pb_message).setVisibility(View.VISIBLE);
        findViewById(R.id.txt_action).setVisibility(View.GONE);
        // Set before the request, so closing early (back press, or the null callback below)
        // returns 3 without any extra code.
        setResult(3);
        // Nothing else starts the load; one of the interface callbacks then closes this screen.
        new MulAppFragPresenter(this).getAppMenu(false);
    }

    /** Called once the list is parsed and stored. */
    @Override
    public void refreshInformationView(ApplicationBean commonApp, ApplicationBeanBiz applicationBeanBiz) {
        // The flag is written before finishing, so it is stored before the caller's result handler
        // runs.
        SharedPreferenceUtils.setIsInitAPPS(true);
        setResult(2);
        finish();
    }

    /** Called with null when the request or its parsing failed. */
    @Override
    public void onCommonAppUpdate(ArrayList<ApplicationGroupBean> commonAppGroupDatas) {
        // A non-null list is ignored here because success is reported through
        // refreshInformationView; only null ends the screen, with result 3 still set.
        if (commonAppGroupDatas == null) {
            finish();
        }
    }

    /**
     * The banner, sub-menu, organisation and version callbacks have no role on this screen and
     * stay empty.
     */
    @Override
    public void updateLoop(ArrayList<LoopModel> data) {
    }

    @Override
    public void updateLoopError() {
    }

    @Override
    public void onSubMenuUpdate(ArrayList<ApplicationGroupBean> subMenuApps) {
    }

    @Override
    public void onOrgList(ArrayList<Company> orgs) {
    }

    @Override
    public void onAppVersion(String name, String code, String url, String des) {
    }
}
