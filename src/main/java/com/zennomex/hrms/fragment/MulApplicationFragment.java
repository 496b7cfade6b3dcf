/*
 * Hosts the home applications screen: a banner carousel, an organization title with a switch menu,
 * and a four-column grid of grouped apps with pull-to-refresh. The first onCreateView builds the
 * views and creates MulAppFragPresenter, which loads data and calls back through the
 * IMulApplicationFragment methods (updateLoop, onOrgList, onCommonAppUpdate and others) to fill
 * the UI. Choosing another organization stores it in the static CURRENT_ORG_* fields and asks the
 * presenter to reload. An "updateAppList" broadcast, a swipe, or a return from the all-apps screen
 * (request code 17) triggers a fresh menu load.
 */
package com.zennomex.hrms.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.MainActivity;
import com.zennomex.hrms.R;
import com.zennomex.hrms.activity.ApplicationActivity;
import com.zennomex.hrms.activity.SubAppActivity;
import com.zennomex.hrms.adapter.ApplicationManageAdapter;
import com.zennomex.hrms.adapter.OnRecyclerViewItemClickListener;
import com.zennomex.hrms.base.BaseAppFragment;
import com.zennomex.hrms.base.BaseOpenNetViewActivity;
import com.zennomex.hrms.base.WebViewLoadUrl;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.bean.ApplicationGroupBean;
import com.zennomex.hrms.bean.Company;
import com.zennomex.hrms.presenter.MulAppFragPresenter;
import com.zennomex.hrms.utils.DeviceUtil;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.utils.VersionUtils;
import com.zennomex.hrms.view.DialogMaintain;
import com.zennomex.hrms.view.DividerGridItemDecoration;
import com.zennomex.hrms.view.PopupMenu;
import com.zennomex.hrms.view.SubAppViewGroup;
import com.zennomex.hrms.view.UpdateProgressbar;
import com.zennomex.hrms.view.banner.Banner;
import com.zennomex.hrms.view.banner.LoopModel;
import com.zennomex.hrms.view.banner.listener.OnBannerListener;
import com.zennomex.hrms.view.banner.loader.GlideImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MulApplicationFragment extends BaseAppFragment implements IMulApplicationFragment,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MulApplicationFragment";
    /**
     * Process-wide copies of the selected organization, written by onOrgList and by the switch
     * menu so other code can read them without a fragment reference.
     */
    public static String CURRENT_ORG_ID = "";
    public static String CURRENT_ORG_NAME = "";
    public static String CURRENT_ACCOUNT_NUMBER = "";
    @BindView(R.id.id_application_recyclerview)
    RecyclerView mRecyclerView;
    private ApplicationManageAdapter mAdapter;
    /**
     * Flat list backing the grid: each group header is followed by its apps, with one trailing "to
     * all" entry; shared by reference with the adapter and the click listener.
     */
    private ArrayList<ApplicationBean> mDataList = new ArrayList<>();
    private ArrayList<ApplicationGroupBean> mSubAppDataList = new ArrayList<>();
    @BindView(R.id.id_application_swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.banner)
    Banner banner;
    private MulAppFragPresenter mulAppFragPresenter;
    @BindView(R.id.img_banner)
    ImageView imgBanner;
    private GlideImageLoader imageLoader;
    /**
     * Cleared in onPause and set again in onResume, so toAll launches nothing while the fragment
     * is paused.
     */
    private boolean isClickAble = true;
    private ArrayList<LoopModel> loopModels;
    @BindView(R.id.id_application_linear_container)
    LinearLayout mSubMenuContainer;

    @BindView(R.id.rlt_app)
    RelativeLayout rltApp;
    protected RelativeLayout.LayoutParams mStatusBarViewLp;
    @BindView(R.id.rlt_app0)
    RelativeLayout rltApp0;
    @BindView(R.id.txt_title)
    TextView txtTitle;

    @BindView(R.id.view_black)
    View blackView;
    private PopupMenu menu;
    /**
     * Companies shown in the switch menu; the menu item id is the index into this list.
     */
    private ArrayList<Company> companies;
    private AppListReceiver appListReceiver;
    /**
     * Static, so the listener passed to the most recent newInstance call is used by every instance
     * of this fragment.
     */
    private static WebViewLoadUrl loadUrlListener;

    public static MulApplicationFragment newInstance(WebViewLoadUrl listener) {
        MulApplicationFragment fragment = new MulApplicationFragment();
        loadUrlListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // mRootView survives view recreation, so binding, status bar setup, adapter creation and
        // the presenter's first loads run only once per fragment.
        if (mRootView == null) {
            mRootView = inflater.inflate(setContentView(), container, false);
            ButterKnife.bind(this, mRootView);
            mStatusBarView = mRootView.findViewById(R.id.id_fragment_statusbar_view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || DeviceUtil.isMiui() || DeviceUtil.isFlyme()) {
                //沉浸状态栏
                mStatusBarView.setBackgroundColor(setStatusBarColor());
            } else {//6.0以下的版本 实现相同的效果
                mStatusBarView.setBackground(Utils.getDrawable(R.drawable.information_statusbar_bg));
            }
            // Sizes the status bar placeholder to the device status bar height so the content
            // starts below it.
            mStatusBarViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DeviceUtil.getStatusBarHeight(Utils.getContext()));
            mStatusBarView.setLayoutParams(mStatusBarViewLp);
            init();
            mulAppFragPresenter = new MulAppFragPresenter(this);
            // The first banner load passes null as the organization id; later reloads pass the
            // current organization id.
            mulAppFragPresenter.updateLoop(null);
            mulAppFragPresenter.getAppMenu(true);
        }
        // The receiver is registered on every onCreateView call and unregistered in onDestroyView,
        // keeping the two calls paired per view lifetime.
        appListReceiver=new AppListReceiver(getActivity());
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("updateAppList");
        getActivity().registerReceiver(appListReceiver,intentFilter);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isClickAble = true;
        if (mAdapter != null) {
            // Lets the adapter refresh download state, which may have changed while another screen
            // was in front, before redrawing.
            mAdapter.downInfoChanged();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.layout_fragment_application;
    }

    @Override
    protected UpdateProgressbar getProgressBar(String menuId) {
        // Delegates to the adapter, which owns the item views; mAdapter exists only after init has
        // run in onCreateView.
        return mAdapter.getProgressBarById(menuId);
    }

    @Override
    protected RelativeLayout getRltContinueBtn(String menuId) {
        return mAdapter.getContinueBtnById(menuId);
    }

    private void init() {
        mAdapter = new ApplicationManageAdapter(getContext(), mDataList, R.layout.layout_fragment_application_item_one, R.layout.layout_fragment_application_item_two);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        mAdapter.setOnItemClickListener(new RecyclerViewItemClickListener(mDataList));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take all 4 columns so each group starts on a new row; apps and the
                // trailing "to all" entry take one cell each.
                if (mDataList.get(position).isCatalogue()) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setNestedScrollingEnabled(false);
        mSwipeRefreshLayout.setColorSchemeColors(Utils.getColor(R.color.main_color));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Handles taps on the sub-menu tiles, whose view id is their index. In onSubMenuUpdate the
     * group tiles get ids 0 to showNum-1 and the "all" tile gets showNum. With 3 groups the "all"
     * id is 3, which equals the list size; with 5 groups it is 4. Both cases route to toAll.
     */
    private class GroupViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v instanceof SubAppViewGroup) {
                int id = v.getId();
                if (id == mSubAppDataList.size() || id == 4) {
                    toAll();
                } else {

                    // Any other id within range opens SubAppActivity at that group index with the
                    // current app list.
                    if (mSubAppDataList.size() > id) {
                        Intent intent = new Intent(getActivity(), SubAppActivity.class);
                        intent.putExtra("index", id);
                        intent.putExtra("resultAppList",
                                mulAppFragPresenter.getCurrentAppList());
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Flattens groups into grid rows. For group A with 2 apps and group B with 3 apps it returns
     * [A header, a1, a2, B header, b1, b2, b3, to-all]: 8 entries. An empty input yields only the
     * to-all entry.
     */
    private ArrayList<ApplicationBean> getCategoriesForRecyclerView(ArrayList<ApplicationGroupBean> groupDataList) {
        ArrayList<ApplicationBean> applicationBeanList = new ArrayList<>();
        ApplicationBean applicationBean;
        for (int i = 0; i < groupDataList.size(); i++) {
            applicationBean = new ApplicationBean();
            applicationBean.setTitle(groupDataList.get(i).getTitle());
            applicationBean.setCatalogue(true);
            applicationBeanList.add(applicationBean);
            applicationBeanList.addAll(groupDataList.get(i).getmDataList());
        }
        // The to-all entry is not marked as a catalogue, so it spans one cell like an app.
        applicationBean = new ApplicationBean();
        applicationBean.setTitle(Constants.TO_ALL);
        applicationBeanList.add(applicationBean);
        return applicationBeanList;
    }

    @Override
    public void updateLoop(ArrayList<LoopModel> loopModels) {
        // Restores the carousel in case updateLoopError had replaced it with the static image.
        banner.setVisibility(View.VISIBLE);
        imgBanner.setVisibility(View.GONE);
        banner.setOnBannerListener(onBannerListener);
        this.loopModels = loopModels;
        // 获取图片地址链接集合
        ArrayList<String> imgUrls = new ArrayList<>();
        for (LoopModel loopModel : loopModels) {
            imgUrls.add(loopModel.getPicUrl());
        }
        // One image loader is kept and reused for every banner update.
        if (imageLoader == null) {
            imageLoader = new GlideImageLoader(banner);
        }
        banner.setImages(imgUrls)
                .setImageLoader(imageLoader)
                .start();
    }

    /**
     * On a banner load failure, auto-play stops and the static placeholder image is shown instead
     * of the carousel.
     */
    @Override
    public void updateLoopError() {
        banner.stopAutoPlay();
        banner.setVisibility(View.GONE);
        imgBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAppVersion(String appVersion, String minVersion,
                             final String updateInformation, final String downloadUrl) {
        String currentVersion = DeviceUtil.getAppVersion();
        // Both flags are the negation of VersionUtils.compare against the installed version: one
        // against the latest version, one against the minimum supported version.
        boolean hasNewVersion = !VersionUtils.compare(appVersion, currentVersion);
        boolean needUpdateApp = !VersionUtils.compare(minVersion, currentVersion);
        // Final so the anonymous dialog listener can read it.
        final boolean forceUpdate;
        // The dialog appears exactly when hasNewVersion is true. needUpdateApp only decides
        // whether the update is forced.
        if (hasNewVersion || (needUpdateApp && hasNewVersion)) {
            forceUpdate = needUpdateApp;
            DialogMaintain.DialogSample.showUpdateDialog(getContext(), getString(R.string.version_update), getString(R.string.go_downloading)
                    , updateInformation, needUpdateApp, new DialogMaintain.DialogResultListener() {
                        @Override
                        public void onBottomClickListener(DialogMaintain dialog) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String url = downloadUrl;
                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    url = "http://" + url;
                                }
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(getContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                            }
                            // A forced update leaves the dialog open after the download link is
                            // opened, so the user cannot continue past it.
                            if (!forceUpdate)
                                dialog.dismiss();
                        }

                        @Override
                        public void onCloseClickListener(DialogMaintain dialog) {
                            dialog.dismiss();
                            // Closing a forced update dialog finishes the host activity.
                            if (forceUpdate) {
                                getActivity().finish();
                            }
                        }
                    });
        }
    }

    @Override
    public void onOrgList(ArrayList<Company> companies) {
        // Syncs the static organization fields with the presenter's current selection before the
        // title views are updated.
        if (mulAppFragPresenter.getCurrentAppBiz() != null) {
            CURRENT_ORG_ID = mulAppFragPresenter.getCurrentAppBiz().getCompany().getOrganizationId();
            CURRENT_ORG_NAME = mulAppFragPresenter.getCurrentAppBiz().getCompany().getName();
            CURRENT_ACCOUNT_NUMBER = mulAppFragPresenter.getCurrentAppBiz().getCompany().getAccountNumber();
        }
        // With no list or a single company, only the plain title bar (rltApp0) is shown and no
        // switch menu is built; the menu and companies stay unset in that case.
        if (companies == null || companies.size() <= 1) {
            rltApp0.setVisibility(View.VISIBLE);
            rltApp.setVisibility(View.GONE);
        } else {
            rltApp0.setVisibility(View.GONE);
            rltApp.setVisibility(View.VISIBLE);
            txtTitle.setText(mulAppFragPresenter.getCurrentAppBiz().getCompany().getName());
            if (menu == null)
                menu = new PopupMenu(getContext());
            this.companies = companies;
            PopupMenu.Menu items = menu.getMenu();
            // The menu is reused, so old items are cleared before the current companies are added
            // with their list index as item id.
            items.getItems().clear();
            for (int i = 0; i < companies.size(); i++) {
                items.add(0, i, companies.get(i).getName());
                // Marks the entry matching the current organization id via setPriMenuId.
                if (companies.get(i).getOrganizationId().equals(mulAppFragPresenter.getCurrentAppBiz().getCompany().
                        getOrganizationId())) {
                    items.setPriMenuId(i);
                }
            }
        }
    }

    @Override
    public void refreshInformationView(ApplicationBean applicationBean, ApplicationBeanBiz beanBiz) {
        if (loadUrlListener != null)
            loadUrlListener.loadUrl(applicationBean, beanBiz);
    }

    /**
     * 点击标题栏，弹出组织切换菜单
     */
    @OnClick(R.id.rlt_app)
    public void onAppsTitleClick() {
        // The menu exists only after onOrgList saw more than one company, which is also the only
        // case where rltApp is visible to be clicked. The listener is set again on each click.
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final PopupMenu.MenuItem item) {
                // The item id is the companies index assigned in onOrgList.
                String orgId = companies.get(item.getItemId()).getOrganizationId();
                CURRENT_ORG_ID = orgId;
                CURRENT_ORG_NAME = companies.get(item.getItemId()).getName();
                CURRENT_ACCOUNT_NUMBER = companies.get(item.getItemId()).getAccountNumber();
                // Reloads the banner and then switches the app list to the chosen organization;
                // the title text is updated right away instead of waiting for a callback.
                mulAppFragPresenter.updateLoop(orgId);
                mulAppFragPresenter.toggleOrg(orgId);
                txtTitle.setText(companies.get(item.getItemId()).getName());

            }

            @Override
            public void onShow(boolean isShow) {
                // While the menu is open, the host activity's bottom bar is greyed and a dimming
                // overlay is shown; both are undone when it closes.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).setBottonGray(isShow);
                if (isShow) {
                    blackView.setVisibility(View.VISIBLE);
                } else {
                    blackView.setVisibility(View.GONE);
                }
            }
        });
        menu.showAsDropDown(rltApp);
    }

    @Override
    public void onSubMenuUpdate(ArrayList<ApplicationGroupBean> data) {
        // Replaces the group list and rebuilds the tile row from scratch. The tiles are built only
        // for 3 or more groups, and the container is hidden in both branches.
        mSubAppDataList.clear();
        mSubAppDataList.addAll(data);
        mSubMenuContainer.removeAllViews();
        if (mSubAppDataList.size() < 3) {
            mSubMenuContainer.setVisibility(View.GONE);
        } else {
            mSubMenuContainer.setVisibility(View.GONE);//取消二级菜单的显示
            int showNum;
            // Shows at most 4 group tiles; any further groups are reachable only through the "all"
            // tile.
            if (mSubAppDataList.size() < 4) {
                showNum = mSubAppDataList.size();
            } else {
                showNum = 4;
            }
            int i = 0;
            for (; i < showNum; i++) {
                SubAppViewGroup groupView = new SubAppViewGroup(getContext());
                groupView.setTitle(mSubAppDataList.get(i).getTitle());
                ImageLoadUtils.loadImage(mSubAppDataList.get(i).getIcon(), groupView.getImageView()
                        , R.drawable.default_application_icon);
                groupView.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                // The view id doubles as the group index read by GroupViewClickListener.
                groupView.setId(i);
                groupView.setOnClickListener(new GroupViewClickListener());
                mSubMenuContainer.addView(groupView);
            }
            // i equals showNum after the loop, giving the "all" tile the id that
            // GroupViewClickListener routes to toAll.
            SubAppViewGroup groupView = new SubAppViewGroup(getContext());
            groupView.setTitle("全部");
            groupView.getImageView().setImageResource(R.drawable.application_all);
            groupView.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            groupView.setId(i);
            groupView.setOnClickListener(new GroupViewClickListener());
            mSubMenuContainer.addView(groupView);
        }
    }

    @Override
    public void onRefresh() {
        // The banner reloads only when the presenter already has a current organization; the menu
        // reload runs in every case.
        if (mulAppFragPresenter.getCurrentAppBiz() != null) {
            mulAppFragPresenter.updateLoop(mulAppFragPresenter.getCurrentAppBiz().getCompany().getOrganizationId());
        }
        mulAppFragPresenter.getAppMenu(false);
    }

    @Override
    public void onBindView(Bundle savedInstanceState) {

    }

    @Override
    public int setStatusBarColor() {
        return Utils.getColor(R.color.main_ry_color);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the presenter the view is gone before the broadcast receiver is unregistered.
        mulAppFragPresenter.setViewDestroyed(true);
        if(getActivity()!=null&&appListReceiver!=null){
            getActivity().unregisterReceiver(appListReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 must match the request code used in toAll.
        if (requestCode == 17) {//从全部应用界面回来需要刷新数据
            mulAppFragPresenter.getAppMenu(false);
        }
    }

    @Override
    public void onPause() {
        isClickAble = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner's auto-play when the fragment is destroyed.
        if (banner != null) {
            banner.stopAutoPlay();
        }

    }

    /**
     * Opens the full application list with the current apps and organization id and expects a
     * result under request code 17. It does nothing while paused or before the presenter exists.
     */
    public void toAll() {

        if (isClickAble) {
            Intent intent = new Intent(getActivity(), ApplicationActivity.class);
            if (mulAppFragPresenter != null) {
                intent.putExtra("resultAppList",
                        mulAppFragPresenter.getCurrentAppList());
                String organizationId = mulAppFragPresenter.getCurrentAppBiz().getCompany().getOrganizationId();
                intent.putExtra("organizationId", organizationId);
                startActivityForResult(intent, 17);
            }
        }
    }
    @Override
    public void onCommonAppUpdate(ArrayList<ApplicationGroupBean> data) {
        // Announces completion with an "updateAppListFinish" broadcast limited to this app's
        // package, then ends the swipe spinner whether or not data arrived.
        Intent intent=new Intent();
        intent.setAction("updateAppListFinish");
        intent.setPackage(Utils.getContext().getPackageName());
        Utils.getContext().sendBroadcast(intent);
        mSwipeRefreshLayout.setRefreshing(false);
        // Null data leaves the current grid unchanged.
        if (data != null) {
            mDataList.clear();
            mDataList.addAll(getCategoriesForRecyclerView(data));
            mAdapter .notifyDataSetChanged();
            setResultAppList(mulAppFragPresenter.getCurrentAppBiz());
        }
    }
    /**
     * Routes grid taps by view holder type; other holder types, such as group headers, are
     * ignored.
     */
    public class RecyclerViewItemClickListener extends OnRecyclerViewItemClickListener {
        private ArrayList<ApplicationBean> mDataList;

        public RecyclerViewItemClickListener(ArrayList<ApplicationBean> mDataList) {
            this.mDataList = mDataList;
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ApplicationManageAdapter.ViewHolderTwo) {
                ApplicationManageAdapter.ViewHolderTwo viewHolderTwo = (ApplicationManageAdapter.ViewHolderTwo) viewHolder;
                final ApplicationBean applicationBean = mDataList.get(position);
                // An app whose maintenance status is "start" shows its maintenance message instead
                // of opening.
                if ("start".equals(applicationBean.getMaintenanceStatus())) {
                    new DialogMaintain(getActivity(), R.style.Dialog_No_Border).setMaintainMsg(applicationBean.getMaintenanceDescribe()).show();
                } else {
                    // Otherwise the tapped row's progress bar and continue button are passed along
                    // so download progress can be shown in that cell.
                    openOrDownloadPage(applicationBean, viewHolderTwo.progressbar, viewHolderTwo.rltContinue, null);
                }
            } else if (viewHolder instanceof ApplicationManageAdapter.ViewHolderAll) {
                toAll();
            }
        }
    }

    private OnBannerListener onBannerListener = new OnBannerListener() {
        @Override
        public void OnBannerClick(int position) {
            // Ignores taps when no banner data is stored or the position is beyond it.
            if (loopModels == null || position >= loopModels.size()) {
                return;
            }
            LoopModel loopModel = loopModels.get(position);
            String materialType = loopModel.getMaterialType();
            if (StringUtils.isEmpty(materialType))
                return;
            String url = null;
            // Type "2" uses the redirect URL and type "1" uses the content redirect URL; any other
            // type or an empty URL opens nothing.
            if ("2".equals(materialType)) {
                url = loopModel.getRedirectUrl();
            } else if ("1".equals(materialType)) {
                url = loopModel.getContentRedirectUrl();
            }
            if (StringUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(getActivity(), BaseOpenNetViewActivity.class);
            intent.putExtra("target_url", url);
            String title = StringUtils.isEmpty(loopModel.getMaterialTitle()) ? "" : loopModel.getMaterialTitle();
            // The title is cut to 5 characters, so "ABCDEFG" becomes "ABCDE".
            intent.putExtra("title", title.length() > 5 ? title.substring(0, 5) : title);
            startActivity(intent);
        }
    };
    /**
     * Reacts to the "updateAppList" broadcast by running the same refresh as a swipe.
     */
    public class AppListReceiver extends BroadcastReceiver {
        private WeakReference<Context> context;
        public AppListReceiver(Context context){
            this.context=new WeakReference<Context>(context);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
         onRefresh();
        }
    }
}
