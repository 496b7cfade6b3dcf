package com.zennomex.hrms.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennomex.hrms.R;
import com.zennomex.hrms.utils.DeviceUtil;

/**
 * Base of the main screen's pages. The root view is inflated from setContentView() once per
 * fragment and kept; a view with id id_fragment_statusbar_view in it takes the status bar's place
 * (status bar height, colour setStatusBarColor()). onBindView then fills the new root view.
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected View mStatusBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(setContentView(), container, false);
            mStatusBarView = mRootView.findViewById(R.id.id_fragment_statusbar_view);
            if (mStatusBarView != null) {
                mStatusBarView.setBackgroundColor(setStatusBarColor());
                ViewGroup.LayoutParams lp = mStatusBarView.getLayoutParams();
                lp.height = DeviceUtil.getStatusBarHeight(inflater.getContext());
                mStatusBarView.setLayoutParams(lp);
            }
            onBindView(savedInstanceState);
        }
        return mRootView;
    }

    /** Colour of the status bar view. */
    public abstract int setStatusBarColor();

    /** Layout of the page. */
    protected abstract int setContentView();

    /** Fills the page's views once its root view has been inflated. */
    public abstract void onBindView(Bundle savedInstanceState);
}
