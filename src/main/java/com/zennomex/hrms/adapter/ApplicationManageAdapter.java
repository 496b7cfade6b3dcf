/*
 * Feeds a RecyclerView with three kinds of rows taken from one bean list: catalogue headers, app
 * cells, and a cell that opens all applications. Download state comes from a snapshot of all
 * download records taken by downInfoChanged and is matched to each app by its resource URL at bind
 * time. Each bound app cell is registered by menu id in mHolders, so progress callbacks can reach
 * the views of an app's cell. Callers must refresh the snapshot and rebind before a changed state
 * shows.
 */
package com.zennomex.hrms.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.download.DownloadInfoDAO;
import com.zennomex.hrms.download.FileInfo;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.view.UpdateProgressbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app grid: catalogue header rows (isCatalogue), app cells with their download state, and the
 * trailing "to_all_application_list" cell that leads to all applications.
 */
public class ApplicationManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view types come from getItemViewType, and onCreateViewHolder uses them to pick the
     * layout and holder class.
     */
    private static final int TYPE_CATALOGUE = 0;
    private static final int TYPE_APP = 1;
    private static final int TYPE_ALL = 2;

    private final Context mContext;
    private final ArrayList<ApplicationBean> mDataList;
    private final int mLayoutCatalogue;
    private final int mLayoutApp;
    private final DownloadInfoDAO mDownloadInfoDAO;
    /**
     * A snapshot of the download records; each downInfoChanged replaces it whole rather than
     * merging.
     */
    private List<FileInfo> mFileInfos = new ArrayList<>();
    /**
     * Maps a menu id to the holder last bound to that app. A holder rebound to another app leaves
     * its old key, but a holder that scrolled away without being rebound stays.
     */
    private final Map<String, ViewHolderTwo> mHolders = new HashMap<>();
    private OnRecyclerViewItemClickListener mListener;

    public ApplicationManageAdapter(Context context, ArrayList<ApplicationBean> dataList, int layoutCatalogue, int layoutApp) {
        mContext = context;
        mDataList = dataList;
        mLayoutCatalogue = layoutCatalogue;
        mLayoutApp = layoutApp;
        mDownloadInfoDAO = new DownloadInfoDAO(context);
        // Taken here so that the very first bind already has download states.
        downInfoChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    /** Rereads the running and paused downloads; the next bind shows them. */
    public void downInfoChanged() {
        mFileInfos = mDownloadInfoDAO.getAll();
    }

    public UpdateProgressbar getProgressBarById(String menuId) {
        // Returns null when no cell has been bound for this id, for example an app that was never
        // scrolled into view.
        ViewHolderTwo holder = mHolders.get(menuId);
        return holder == null ? null : holder.progressbar;
    }

    public RelativeLayout getContinueBtnById(String menuId) {
        ViewHolderTwo holder = mHolders.get(menuId);
        return holder == null ? null : holder.rltContinue;
    }

    /** Shows the app's package download as running (ring with percent), paused, or idle. */
    public void bindDownloadState(ApplicationBean bean, UpdateProgressbar progressbar, RelativeLayout rltContinue) {
        FileInfo info = null;
        // There is no break, so when several records share the URL the last one in the snapshot
        // wins.
        for (FileInfo f : mFileInfos) {
            if (f.getUrl() != null && f.getUrl().equals(bean.getMenuResource())) {
                info = f;
            }
        }
        boolean running = info != null && info.getStatus() == FileInfo.STATUS_DOWNLOADING;
        progressbar.setVisibility(running ? View.VISIBLE : View.GONE);
        // The percent is computed in long arithmetic, so 50 of 200 gives 25. Unlike the search
        // list, an early 0 stays 0 and an unknown length shows 0.
        progressbar.setProgress(running && info.getLength() > 0 ? (int) (info.getNow() * 100L / info.getLength()) : 0);
        // Only a paused record shows the continue button. A running record or no record hides it,
        // so a recycled cell drops the previous app's state.
        rltContinue.setVisibility(info != null && info.getStatus() == FileInfo.STATUS_PAUSED ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        ApplicationBean bean = mDataList.get(position);
        if (bean.isCatalogue()) {
            return TYPE_CATALOGUE;
        }
        // The all-applications cell is recognised by a missing menu id together with the TO_ALL
        // title; every other non-catalogue row is an app.
        return bean.getMenuId() == null && Constants.TO_ALL.equals(bean.getTitle()) ? TYPE_ALL : TYPE_APP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_CATALOGUE) {
            return new ViewHolderOne(inflater.inflate(mLayoutCatalogue, parent, false));
        }
        View view = inflater.inflate(mLayoutApp, parent, false);
        // App cells and the all cell share the app layout; only the holder class differs.
        final RecyclerView.ViewHolder holder = viewType == TYPE_ALL ? new ViewHolderAll(view) : new ViewHolderTwo(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at creation, because the holder
                // may since be bound to another row. NO_POSITION, which occurs while the adapter's
                // data is changing, is ignored.
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(holder, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ApplicationBean bean = mDataList.get(position);
        if (holder instanceof ViewHolderOne) {
            ((ViewHolderOne) holder).txtCatalogue.setText(bean.getTitle());
        } else if (holder instanceof ViewHolderAll) {
            ViewHolderAll all = (ViewHolderAll) holder;
            all.imgIcon.setImageResource(R.drawable.application_all);
            all.txtName.setText(R.string.apps_all);
        } else {
            ViewHolderTwo two = (ViewHolderTwo) holder;
            // The old key is dropped only if it still points at this holder, because another
            // holder may have been registered under that id since.
            if (two.menuId != null && mHolders.get(two.menuId) == two) {
                mHolders.remove(two.menuId);
            }
            two.menuId = bean.getMenuId();
            mHolders.put(two.menuId, two);
            two.txtName.setText(bean.getMenuName());
            ImageLoadUtils.loadImage(bean.getMenuIcon(), two.imgIcon, R.drawable.default_application_icon);
            // Run on every bind, so a recycled cell never keeps the previous app's bar or continue
            // button.
            bindDownloadState(bean, two.progressbar, two.rltContinue);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    static class ViewHolderOne extends RecyclerView.ViewHolder {
        final TextView txtCatalogue;

        ViewHolderOne(View itemView) {
            super(itemView);
            txtCatalogue = (TextView) itemView.findViewById(R.id.txt_catalogue);
        }
    }

    public static class ViewHolderTwo extends RecyclerView.ViewHolder {
        public final UpdateProgressbar progressbar;
        public final RelativeLayout rltContinue;
        final ImageView imgIcon;
        final TextView txtName;
        String menuId;

        ViewHolderTwo(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            progressbar = (UpdateProgressbar) itemView.findViewById(R.id.progress);
            rltContinue = (RelativeLayout) itemView.findViewById(R.id.rlt_continue);
        }
    }

    public static class ViewHolderAll extends RecyclerView.ViewHolder {
        final ImageView imgIcon;
        final TextView txtName;

        ViewHolderAll(View itemView) {
            super(itemView);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }
}
