/*
 * Fills the rows of an application search list: each row shows the icon, the name with the first
 * case-insensitive match of the current key coloured, and a state line read from the download
 * records. The key can change without a new list through update, which rebinds the visible rows.
 * The download helpers find an app by menu id in the same list and ask the download store for the
 * record kept under the app's resource URL, so a state shows only for apps whose resource is set.
 */
package com.zennomex.hrms.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.download.DownloadInfoDAO;
import com.zennomex.hrms.download.FileInfo;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.Utils;

import java.util.ArrayList;

/**
 * Application search results: icon and name with the search key highlighted, and the download
 * state of the app's package.
 */
public class AppSearchAdapter extends BaseAdapter {
    /**
     * Held by reference: changes the caller makes to this list show after the next
     * notifyDataSetChanged.
     */
    private final ArrayList<ApplicationBean> mList;
    /**
     * Queried on every bind, so each row shows the store's state at the moment it is drawn.
     */
    private final DownloadInfoDAO mDownloadInfoDAO = new DownloadInfoDAO(Utils.getContext());
    private String mKey;

    public AppSearchAdapter(ArrayList<ApplicationBean> list, String key) {
        mList = list;
        mKey = key;
    }

    /**
     * Only the highlight key changes; the list stays the same and the visible rows are rebound.
     */
    public void update(String key) {
        mKey = key;
        notifyDataSetChanged();
    }

    /** Percent of the app's package download while it runs (at least 1), otherwise -1. */
    public int isDownloading(String menuId) {
        FileInfo info = fileInfo(menuId);
        if (info == null || info.getStatus() != FileInfo.STATUS_DOWNLOADING) {
            return -1;
        }
        // The percent is computed in long so now*100 cannot overflow. For example, 30 of 200 bytes
        // gives 15, while 1 of 1000 gives 0, which is raised to 1. A running download therefore
        // never returns 0 or -1, which getView reads as "not running". An unknown length of 0 also
        // gives 1.
        return info.getLength() > 0 ? Math.max(1, (int) (info.getNow() * 100L / info.getLength())) : 1;
    }

    public boolean isDownloadPause(String menuId) {
        FileInfo info = fileInfo(menuId);
        return info != null && info.getStatus() == FileInfo.STATUS_PAUSED;
    }

    private FileInfo fileInfo(String menuId) {
        // The first bean with this menu id and a non-empty resource wins; any later duplicates are
        // not checked. The scan is linear and getView runs it up to twice per row.
        for (ApplicationBean bean : mList) {
            if (bean.getMenuId() != null && bean.getMenuId().equals(menuId) && !TextUtils.isEmpty(bean.getMenuResource())) {
                return mDownloadInfoDAO.get(bean.getMenuResource());
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ApplicationBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_search, parent, false);
        }
        ApplicationBean bean = mList.get(position);
        ImageLoadUtils.loadImage(bean.getMenuIcon(), (ImageView) convertView.findViewById(R.id.img_icon), R.drawable.default_application_icon);
        String name = bean.getMenuName() == null ? "" : bean.getMenuName();
        SpannableString text = new SpannableString(name);
        // A null or empty key means no highlight. Both sides are lowercased, so the name "HR Mail"
        // matches the key "mail".
        int index = TextUtils.isEmpty(mKey) ? -1 : name.toLowerCase().indexOf(mKey.toLowerCase());
        if (index >= 0) {
            // The span covers the key's length from the match. With "HR Mail" and key "mail" it
            // colours indices 3 to 7.
            text.setSpan(new ForegroundColorSpan(Utils.getColor(R.color.main_color)), index, index + mKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(text);
        // percent is -1 when nothing is running and at least 1 while running, so the > 0 test
        // picks the running text. Otherwise a paused record gives the paused text, and anything
        // else sets an empty string, which clears a recycled row's old state.
        int percent = isDownloading(bean.getMenuId());
        String state = percent > 0 ? parent.getContext().getString(R.string.apps_downloading, percent)
                : isDownloadPause(bean.getMenuId()) ? Utils.getString(R.string.apps_paused) : "";
        ((TextView) convertView.findViewById(R.id.txt_state)).setText(state);
        return convertView;
    }
}
