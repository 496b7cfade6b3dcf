/*
 * Holds a Menu that callers fill through getMenu, and builds a new PopupWindow from it on each
 * show call, with one inflated row per item in the order the items were added. Each row closes the
 * window and hands its MenuItem to the listener. The dismiss listener and the end of show report
 * closing and opening through onShow. The listener field is read when the list opens, closes or is
 * tapped, so it can be set or replaced before then.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennomex.hrms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of items (text, optionally an icon) as wide as its anchor; the primary item
 * (the current choice) is highlighted. The listener hears the tapped item and when the list opens
 * and closes.
 */
public class PopupMenu {
    private final Context context;
    private final Menu menu = new Menu();
    private OnMenuItemClickListener listener;

    public PopupMenu(Context context) {
        this.context = context;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void showAsDropDown(View anchor) {
        // Before layout the anchor width is 0, and the list then falls back to its content's
        // width.
        show(anchor, anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Rows are centred in a given width, left-aligned in a wrapped one. */
    void show(View anchor, int width) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(R.drawable.img_popupmenu_bg);
        // The last argument makes the window focusable, so it takes touch and key input while
        // open.
        final PopupWindow window = new PopupWindow(container, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final MenuItem item : menu.items) {
            View row = inflater.inflate(R.layout.view_popup_item, container, false);
            if (width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                ((LinearLayout) row).setGravity(Gravity.CENTER);
            }
            if (item.iconRes != 0) {
                ImageView icon = (ImageView) row.findViewById(R.id.view_popup_item_icon);
                icon.setImageResource(item.iconRes);
                icon.setVisibility(View.VISIBLE);
            }
            TextView title = (TextView) row.findViewById(R.id.view_popup_item_title);
            title.setText(item.title);
            // priMenuId starts at -1, so no row is highlighted until setPriMenuId names an
            // existing item id.
            if (item.itemId == menu.priMenuId) {
                title.setTextColor(ContextCompat.getColor(context, R.color.view_popup_text_pri));
                title.setTypeface(Typeface.DEFAULT_BOLD);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the window here also triggers onShow(false) through the dismiss
                    // listener set below.
                    window.dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                }
            });
            // Rows stretch to the container's width. Their height comes from the row layout, whose
            // params exist because inflate was given the container as root.
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    row.getLayoutParams().height));
        }
        // A background together with outside-touchable lets a touch outside the list dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onShow(false);
                }
            }
        });
        window.showAsDropDown(anchor);
        if (listener != null) {
            listener.onShow(true);
        }
    }

    public static class Menu {
        private final List<MenuItem> items = new ArrayList<>();
        private int priMenuId = -1;

        /**
         * Returns the live list, so changes made to it appear in the next show call.
         */
        public List<MenuItem> getItems() {
            return items;
        }

        /** The group id is not used: the list has one group. */
        public void add(int groupId, int itemId, String title) {
            add(groupId, itemId, title, 0);
        }

        public void add(int groupId, int itemId, String title, int iconRes) {
            items.add(new MenuItem(itemId, title, iconRes));
        }

        /** Marks the item with this id as the current one. */
        public void setPriMenuId(int itemId) {
            priMenuId = itemId;
        }
    }

    /**
     * Built by Menu.add; an iconRes of 0 leaves the row's icon as the layout defines it.
     */
    public static class MenuItem {
        private final int itemId;
        private final String title;
        private final int iconRes;

        MenuItem(int itemId, String title, int iconRes) {
            this.itemId = itemId;
            this.title = title;
            this.iconRes = iconRes;
        }

        public int getItemId() {
            return itemId;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem item);

        void onShow(boolean isShow);
    }
}
