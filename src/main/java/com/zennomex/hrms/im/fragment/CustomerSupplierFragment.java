/*
 * Shows a paged list of OrgStruct entries for one type and organization id, both taken from the
 * fragment arguments. A CustomerSupplierPresenter does the loading and calls back into this
 * fragment's view methods. The presenter delivers pages through updateCustomerSupplierData and
 * turns load-more on or off through setLoadDataEnable. The check-all box is kept in step with the
 * host IContactActivity. The adapter gets whatever iContactActivity holds when the view is first
 * built, so setContactActivityCallBack has to run before that.
 */
package com.zennomex.hrms.im.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennomex.hrms.R;
import com.zennomex.hrms.http.NetErrorType;
import com.zennomex.hrms.im.activity.IContactActivity;
import com.zennomex.hrms.im.adapter.OnItemViewClickListener;
import com.zennomex.hrms.im.adapter.OrgStructAdapter;
import com.zennomex.hrms.im.model.OrgStruct;
import com.zennomex.hrms.im.presenter.CustomerSupplierPresenter;
import com.zennomex.hrms.view.DialogLoad;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;

/**
 * CustomerSupplier fragment
 */

public class CustomerSupplierFragment extends Fragment implements OnItemViewClickListener, ICustomerSupplierFragment, OnLoadmoreListener {

    private static final String TAG = "CustomerSupplierFragment";

    /**
     * Bound by ButterKnife in onCreateView, so these views are null until the root view has been
     * inflated.
     */
    @BindView(R.id.list_view)
    ListViewCompat mListView;
    @BindView(R.id.checkbox)
    CheckBox checkBox;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private String type;
    private String organizationId;
    /**
     * Cached root view, so that a second onCreateView reuses the same inflated layout, bindings
     * and adapter.
     */
    private View view = null;
    /**
     * The adapter holds this same list, so it must be changed in place (clear and addAll) and
     * never replaced.
     */
    private ArrayList<OrgStruct>  mData = new ArrayList<>();
    private OrgStructAdapter orgStructAdapter;
    public static final String TYPE = "type";
    public static final String ORGANIZATION_ID = "organizationId";
    public static String TYPE_CUSTOMER = "client";
    public static String TYPE_SUPPLIER = "supplier";
    private CustomerSupplierPresenter customerSupplierPresenter;
    private IContactActivity iContactActivity ;
    private DialogLoad dialogLoad;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, binding and adapter setup happen only the first time; later calls skip
        // straight to reloading data.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_im_contact_customer_supplier, container, false);
            ButterKnife.bind(this, view);
            setAdapter();
        }
        // Rows from an earlier view would otherwise stay in front of the fresh first page.
        mData.clear();
        // The arguments must be non-null, because getString is called on them without a check.
        Bundle bundle = getArguments();
        type = bundle.getString(TYPE);
        organizationId = bundle.getString(ORGANIZATION_ID);
        // Each view creation gets a fresh presenter; onDestroyView marks the previous one as
        // destroyed.
        customerSupplierPresenter = new CustomerSupplierPresenter(this, type, organizationId);
        customerSupplierPresenter.loadData(false);
        // Load-more stays off until the presenter reports through setLoadDataEnable that more
        // pages exist.
        refreshLayout.setEnableLoadmore(false);
        return view;
    }

    /**
     * Both checkbox states ask for loadData(true); the box is read again in
     * updateCustomerSupplierData when the data arrives, and that decides between check and
     * uncheck.
     */
    @OnClick({R.id.checkbox})
    public void onCheckAllClick() {
        if(checkBox.isChecked()) {
            customerSupplierPresenter.loadData(true);
        }else if(!checkBox.isChecked()) {
            customerSupplierPresenter.loadData(true);
        }
    }

    /**
     * Turns off pull-to-refresh so that only paging at the bottom is possible, and makes this
     * fragment the load-more listener.
     */
    private void setAdapter() {
        refreshLayout.setPrimaryColorsId(R.color.main_color);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnLoadmoreListener(this);
        orgStructAdapter = new OrgStructAdapter(getContext(), mData, this, iContactActivity);
        mListView.setAdapter(orgStructAdapter);
    }

    /**
     * With isAll false the page is appended: 20 rows plus a page of 10 gives 30. With isAll true
     * the list is replaced, and every row is then passed to checkAll or unCheckAll on the host,
     * depending on the checkbox.
     */
    @Override
    public void updateCustomerSupplierData(ArrayList<OrgStruct> data, boolean isAll) {
        // Stops the load-more spinner before the list changes.
        refreshLayout.finishLoadmore(true);
        if (isAll) {
            mData.clear();
        }
        mData.addAll(data);
        if(isAll && checkBox.isChecked()) {
            iContactActivity.checkAll(mData);
        }else if(isAll && !checkBox.isChecked()) {
            iContactActivity.unCheckAll(mData);
        }
        //update view
        orgStructAdapter.notifyDataSetChanged();
    }

    @Override
    public void setLoadDataEnable(boolean enable) {
        refreshLayout.setEnableLoadmore(enable);
    }

    @Override
    public void setError(NetErrorType errorType) {
    }

    public void setContactActivityCallBack(IContactActivity iContactActivity) {
        this.iContactActivity = iContactActivity;
    }

    @Override
    public void onNextLevelClick(String deptId) {
    }

    /**
     * Unticks the box only; no rows are reloaded.
     */
    @Override
    public void unCheckAll() {
        checkBox.setChecked(false);
    }

    /**
     * Ticks the box only while load-more is off, that is, when there are no more pages to load.
     */
    @Override
    public void checkAll() {
        if(!refreshLayout.isEnableLoadmore()) {
            checkBox.setChecked(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        customerSupplierPresenter.setDestory(true);
    }

    /**
     * The dialog is created once on first use and reused for every later show or dismiss.
     */
    @Override
    public void showDialog(boolean flag) {
        if(dialogLoad == null) {
            dialogLoad = new DialogLoad(getActivity(), R.style.LoadDialog);
        }
        if(flag) {
            dialogLoad.show();
        }else {
            dialogLoad.dismiss();
        }
    }

    /**
     * Called by the refresh layout when the user reaches the end of the list; the null check
     * covers a call before onCreateView has built a presenter.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        if(customerSupplierPresenter != null) {
            customerSupplierPresenter.loadData(false);
        }
    }
}
