package com.zennomex.hrms.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
 * A drop-down list of items with icons under an anchor view. A tap on an item closes it and
 * reports the item.
 */
public class PopupDialog {
    private final Context context;
    private final Menu menu = new Menu();

    public PopupDialog(Context context) {
        this.context = context;
    }

    public Menu getMenu() {
        return menu;
    }

    public void showAsDropdown(View anchor, final OnMenuItemClickListener listener) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(R.drawable.img_popupmenu_bg);
        final PopupWindow window = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final MenuItem item : menu.items) {
            View row = inflater.inflate(R.layout.view_popup_item, container, false);
            ImageView icon = (ImageView) row.findViewById(R.id.view_popup_item_icon);
            if (item.iconRes != 0) {
                icon.setImageResource(item.iconRes);
                icon.setVisibility(View.VISIBLE);
            }
            ((TextView) row.findViewById(R.id.view_popup_item_title)).setText(item.title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                }
            });
            container.addView(row);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }

    public static class Menu {
        private final List<MenuItem> items = new ArrayList<>();

        /** The group id is not used: the list has one group. */
        public void add(int groupId, int itemId, String title, int iconRes) {
            items.add(new MenuItem(itemId, title, iconRes));
        }
    }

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
    }
}
