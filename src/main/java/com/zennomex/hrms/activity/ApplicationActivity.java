/*
 * Lists one organisation's apps in two views: a draggable grid of common apps and a four-column
 * RecyclerView of every app grouped under catalogue headers. Both are built from the
 * "resultAppList" JSON extra, parsed once into mBiz. In manage mode the grid and list edit
 * mCommonList in place and set mChanged, and leaving manage mode posts the whole list. Download
 * progress events from BaseAppActivity are run twice, once for the list cell and once for the grid
 * cell. mGridTurn switches which view the getProgressBar and getRltContinueBtn lookups return.
 */
package com.zennomex.hrms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.ApplicationManageAdapter;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.OnRecyclerViewItemClickListener;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseAppActivity;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.ApplicationGroupBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.view.CustomDragGridView;
import com.zennomex.hrms.view.UpdateProgressbar;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All applications of one organisation: the common apps above, every app by catalogue below.
 * Manage mode reorders (drag), removes (tap a common app) and adds (tap an app below) common apps
 * and saves them with "完成"; the result then tells MulApplicationFragment to reload.
 */
public class ApplicationActivity extends BaseAppActivity {
    @BindView(R.id.id_all_application_gridview)
    CustomDragGridView mCustomGridView;
    @BindView(R.id.id_all_application_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.id_ap_manage_tv_manage)
    TextView mTvMange;
    @BindView(R.id.id_application_manage_title)
    TextView mTvTitle;
    @BindView(R.id.lyt_tip)
    LinearLayout lytTip;
    @BindView(R.id.txt_tip_drag)
    TextView txtTipDrag;
    @BindView(R.id.id_search_editSearch)
    EditText mEditSearch;
    @BindView(R.id.img_search_icon)
    ImageView imgSearch;
    @BindView(R.id.txt_application_title)
    TextView txtApplicationTitle;

    /**
     * Holds the parsed reply; the search screen and getAppicationBeanByMenuId read all apps from
     * it, not from the two display lists.
     */
    private final ApplicationBeanBiz mBiz = new ApplicationBeanBiz();
    /**
     * Its order is the grid's order and also the order of menuIds sent to the server, so drags and
     * removals edit it directly.
     */
    private final ArrayList<ApplicationBean> mCommonList = new ArrayList<>();
    /**
     * Flattened for the RecyclerView: for each group, a header bean (isCatalogue true) and then
     * that group's apps. For example, groups A with 2 apps and B with 1 give [A, a1, a2, B, b1],
     * with headers at positions 0 and 3.
     */
    private final ArrayList<ApplicationBean> mCatalogueList = new ArrayList<>();
    private ApplicationManageAdapter mAdapter;
    private CommonAdapter<ApplicationBean> mGridAdapter;
    private String mOrganizationId;
    private boolean mManage;
    /**
     * Set by any add, remove or drag. It is cleared when a save starts and set again if the save
     * fails, so the next "done" tap retries.
     */
    private boolean mChanged;
    /** While true, getProgressBar/getRltContinueBtn answer with the common grid's cell. */
    private boolean mGridTurn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_aty_application);
        setStatusBar(false);
        ButterKnife.bind(this);
        mOrganizationId = getIntent().getStringExtra("organizationId");
        // Must run before the two getters below, which read what it parsed.
        mBiz.pareJson(getIntent().getStringExtra("resultAppList"));
        mCommonList.addAll(mBiz.getCommonAppList());
        for (ApplicationGroupBean group : mBiz.getCategoryAppList()) {
            ApplicationBean header = new ApplicationBean();
            header.setTitle(group.getTitle());
            header.setCatalogue(true);
            mCatalogueList.add(header);
            mCatalogueList.addAll(group.getmDataList());
        }
        initCatalogueList();
        initCommonGrid();
    }

    private void initCatalogueList() {
        mAdapter = new ApplicationManageAdapter(this, mCatalogueList, R.layout.layout_fragment_application_item_one, R.layout.layout_fragment_application_item_two);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes all 4 spans, so each catalogue begins a new row. For [A, a1, a2,
                // B, b1] the rows are A / a1 a2 / B / b1.
                return mCatalogueList.get(position).isCatalogue() ? 4 : 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                // Header rows are bound with the other holder type and do nothing when tapped.
                if (!(viewHolder instanceof ApplicationManageAdapter.ViewHolderTwo)) {
                    return;
                }
                ApplicationBean bean = mCatalogueList.get(position);
                // Outside manage mode a tap opens or downloads the app using this cell's progress
                // views. In manage mode it adds the app to the common grid instead.
                if (!mManage) {
                    ApplicationManageAdapter.ViewHolderTwo holder = (ApplicationManageAdapter.ViewHolderTwo) viewHolder;
                    openOrDownloadPage(bean, holder.progressbar, holder.rltContinue, null);
                } else if (mCommonList.contains(bean)) {
                    Toast.makeText(ApplicationActivity.this, R.string.apps_common_already, Toast.LENGTH_SHORT).show();
                } else {
                    mCommonList.add(bean);
                    mChanged = true;
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initCommonGrid() {
        mGridAdapter = new CommonAdapter<ApplicationBean>(this, mCommonList, R.layout.item_app_common) {
            @Override
            public void convert(ViewHolder helper, ApplicationBean item, int position) {
                // The menuId tag is how gridView later finds this cell for download events,
                // because grid positions change with drags.
                helper.getConvertView().setTag(R.id.img_del, item.getMenuId());
                helper.setTextView(R.id.txt_name, item.getMenuName());
                ImageLoadUtils.loadImage(item.getMenuIcon(), (ImageView) helper.getView(R.id.img_icon), R.drawable.default_application_icon);
                // The delete badge follows mManage; manage() notifies the grid so every cell is
                // redrawn when the mode flips.
                helper.setViewVisibility(R.id.img_del, mManage ? View.VISIBLE : View.GONE);
                // Reuses the catalogue adapter's download-state binding, so a grid cell shows the
                // same progress as the app's list cell.
                mAdapter.bindDownloadState(item, (UpdateProgressbar) helper.getView(R.id.progress), (RelativeLayout) helper.getView(R.id.rlt_continue));
            }
        };
        mCustomGridView.setAdapter(mGridAdapter);
        mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mManage) {
                    // In manage mode a tap anywhere on the cell removes the app, not only a tap on
                    // the badge.
                    mCommonList.remove(position);
                    mChanged = true;
                    mGridAdapter.notifyDataSetChanged();
                } else {
                    openOrDownloadPage(mCommonList.get(position), (UpdateProgressbar) view.findViewById(R.id.progress),
                            (RelativeLayout) view.findViewById(R.id.rlt_continue), null);
                }
            }
        });
        mCustomGridView.setOnChangeListener(new CustomDragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                // Drags outside manage mode leave the list unchanged.
                if (mManage) {
                    // Removes the app, then inserts it at the drop index. For [a, b, c, d] with
                    // from 0 and to 2, this gives [b, c, d] and then [b, c, a, d].
                    mCommonList.add(to, mCommonList.remove(from));
                    mChanged = true;
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Download state is refreshed first, then both views are redrawn, so cells show state that
        // changed while another screen was in front.
        mAdapter.downInfoChanged();
        mAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.id_ap_manage_tv_manage)
    public void manage() {
        // Only leaving manage mode with edits sends a request. Entering the mode, or leaving it
        // without changes, sends nothing.
        if (mManage && mChanged) {
            saveCommonApps();
        }
        // The mode flips at once, without waiting for the save; the grid keeps showing the local
        // order.
        mManage = !mManage;
        mTvMange.setText(mManage ? R.string.apps_manage_done : R.string.main_all_apps_manage);
        txtTipDrag.setText(R.string.apps_manage_tip);
        lytTip.setVisibility(mManage ? View.VISIBLE : View.GONE);
        mGridAdapter.notifyDataSetChanged();
    }

    /** Sends the whole common list in its order; the server adds, removes and sorts to match. */
    private void saveCommonApps() {
        // Cleared before the request so an unchanged list is not sent twice. onError sets it back.
        mChanged = false;
        JSONObject body = new JSONObject();
        try {
            JSONArray menuIds = new JSONArray();
            for (ApplicationBean bean : mCommonList) {
                menuIds.put(bean.getMenuId());
            }
            // The body is {"organizationId": id, "menuIds": [ids in grid order]}; the list is sent
            // whole, not as a difference.
            body.put("organizationId", mOrganizationId);
            body.put("menuIds", menuIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.URL_POST_APP_INSERT_DEL_OR_SORT, "POST",
                SharedPreferenceUtils.getToken(), body.toString()), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Call call, Exception e) {
                mChanged = true;
                Toast.makeText(ApplicationActivity.this, R.string.apps_save_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (isSuccess(response)) {
                    // The result is set only on a confirmed save, so a failed save alone does not
                    // make the caller reload.
                    setResult(RESULT_OK);
                    Toast.makeText(ApplicationActivity.this, R.string.apps_save_ok, Toast.LENGTH_SHORT).show();
                } else {
                    // A reply without success true takes the error path: the edits are marked
                    // unsaved again and the failure toast is shown.
                    onError(null, null);
                }
            }
        });
    }

    private static boolean isSuccess(String response) {
        try {
            // A missing "success" key gives false, and a reply that is not JSON also counts as
            // failure.
            return new JSONObject(response).optBoolean("success");
        } catch (JSONException e) {
            return false;
        }
    }

    @OnClick(R.id.id_search_editSearch)
    public void goSearch() {
        Intent intent = new Intent(this, ApplicationSearchActivity.class);
        // Passes a new ArrayList copy of the common list, so later edits here do not change what
        // was put in the extra.
        intent.putExtra("commomApplication", new ArrayList<>(mCommonList));
        intent.putExtra("cateoriesApplicatios", mBiz.getAllAppList());
        intent.putExtra("resultAppList", mBiz.getResultAppList());
        startActivity(intent);
    }

    @OnClick(R.id.id_ap_manage_iv_back)
    public void back() {
        finish();
    }

    @Override
    public ApplicationBean getAppicationBeanByMenuId(String menuId) {
        // Looks the app up across all apps, not only the common ones; it returns null when no
        // menuId matches.
        for (ApplicationBean bean : mBiz.getAllAppList()) {
            if (bean.getMenuId().equals(menuId)) {
                return bean;
            }
        }
        return null;
    }

    /** The view with this id in the common grid's cell of the app, or null. */
    private View gridView(String menuId, int id) {
        // Only child views currently laid out are searched, so a cell scrolled off screen gives
        // null.
        for (int i = 0; i < mCustomGridView.getChildCount(); i++) {
            View cell = mCustomGridView.getChildAt(i);
            if (menuId.equals(cell.getTag(R.id.img_del))) {
                return cell.findViewById(id);
            }
        }
        return null;
    }

    @Override
    protected UpdateProgressbar getProgressBar(String menuId) {
        // With mGridTurn false, the list cell comes from the catalogue adapter; with it true, the
        // cell comes from the grid.
        return mGridTurn ? (UpdateProgressbar) gridView(menuId, R.id.progress) : mAdapter.getProgressBarById(menuId);
    }

    @Override
    protected RelativeLayout getRltContinueBtn(String menuId) {
        return mGridTurn ? (RelativeLayout) gridView(menuId, R.id.rlt_continue) : mAdapter.getContinueBtnById(menuId);
    }

    // An app can show in both lists: each download event is applied to the list cell, then the grid cell.

    @Override
    public void showProgressBar(String menuId) {
        // The first call runs with mGridTurn false (list cell), the second with it true (grid
        // cell). The flag is reset at the end so any other lookup gets the list cell.
        super.showProgressBar(menuId);
        mGridTurn = true;
        super.showProgressBar(menuId);
        mGridTurn = false;
    }

    @Override
    public void updateProgress(String menuId, int progress) {
        super.updateProgress(menuId, progress);
        mGridTurn = true;
        super.updateProgress(menuId, progress);
        mGridTurn = false;
    }

    @Override
    public void dismissProgressBar(String menuId) {
        super.dismissProgressBar(menuId);
        mGridTurn = true;
        super.dismissProgressBar(menuId);
        mGridTurn = false;
    }

    @Override
    public void onDownloadPause(String menuId) {
        super.onDownloadPause(menuId);
        mGridTurn = true;
        super.onDownloadPause(menuId);
        mGridTurn = false;
    }
}
