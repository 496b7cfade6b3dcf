package com.zennomex.hrms.im.fragment;

import com.zennomex.hrms.http.NetErrorType;
import com.zennomex.hrms.im.model.OrgStruct;

import java.util.ArrayList;

/**
 * What CustomerSupplierPresenter reports to its fragment.
 */
public interface ICustomerSupplierFragment {

    /** isAll: data is the whole list and replaces the rows; otherwise it is the next page. */
    void updateCustomerSupplierData(ArrayList<OrgStruct> data, boolean isAll);

    void setLoadDataEnable(boolean enable);

    void setError(NetErrorType errorType);

    void showDialog(boolean flag);
}
