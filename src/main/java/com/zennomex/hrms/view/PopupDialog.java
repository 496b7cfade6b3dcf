/*
 * Shows the inherited drop-down at its content's width and adapts a one-method listener to
 * PopupMenu's two-method one, dropping the open and close reports.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The {@link PopupMenu} list with icons, as wide as its items, reporting only the tapped item.
 */
public class PopupDialog extends PopupMenu {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem item);
    }

    public PopupDialog(Context context) {
        super(context);
    }

    public void showAsDropdown(View anchor, final OnMenuItemClickListener listener) {
        setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item) {
                // The listener is called without a check, so it must be non-null by the time an
                // item is tapped.
                listener.onMenuItemClick(item);
            }

            @Override
            public void onShow(boolean isShow) {
            }
        });
        show(anchor, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
