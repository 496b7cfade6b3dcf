/*
 * Displays channel push messages as cards in a RecyclerView, each showing a relative time, title,
 * date, image and HTML-stripped content. onCreateViewHolder inflates one card layout, and
 * ChannelMessageHolder sizes its image from the screen width. onBindViewHolder fills the card from
 * the list at the holder's position and forwards taps and long presses to the listener with that
 * position. The list is shared with the caller, and updateSort reorders it in place by creation
 * date and redraws.
 */
package com.zennomex.hrms.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.ChannelMessageDetailBean;
import com.zennomex.hrms.presenter.ILayoutClickListener;
import com.zennomex.hrms.utils.HtmlUtil;
import com.zennomex.hrms.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChannelMessageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<ChannelMessageDetailBean> channelMessageDetailBeanList;
    private SortByDate sortByDate;
    private ILayoutClickListener layoutClickListener;
    /**
     * Image size in pixels, shared by every holder; zero on both means it has not been computed
     * yet.
     */
    int imgPushHeight = 0;
    int imgPushWidth = 0;

    public ChannelMessageRecyclerAdapter(Context context, List<ChannelMessageDetailBean> channelMessageDetailBeans, ILayoutClickListener listener) {
        this.context = context;
        this.channelMessageDetailBeanList = channelMessageDetailBeans;
        layoutClickListener = listener;
        sortByDate = new SortByDate();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_card, parent, false);

        return new ChannelMessageHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ChannelMessageHolder messageHolder = (ChannelMessageHolder) holder;
        // Captured as final so the click listeners below report the position this card was bound
        // at.
        final int position = messageHolder.getAdapterPosition();
        ChannelMessageDetailBean channelMessageDetailBean = channelMessageDetailBeanList.get(position);
        String date = channelMessageDetailBean.getCreationDate();
        SimpleDateFormat creationFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat cardDateFormat = new SimpleDateFormat("MM月dd日");
        // Reformats the creation string into month and day with 月 and 日 suffixes; if parsing
        // fails, date keeps the raw creation string.
        try {
            date = cardDateFormat.format(creationFormat.parse(channelMessageDetailBean.getCreationDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String messageDate = Utils.getTimeRecentDescribeWithTime(channelMessageDetailBean.getCreationDate(), "yyyy-MM-dd HH:mm:ss");
        messageHolder.txtChannelMessageDate.setText(messageDate);
        messageHolder.txtPushListTitle.setText(channelMessageDetailBean.getPushListTitle());
        messageHolder.txtCreationDate.setText(date);
        Glide.with(context)
                .load(channelMessageDetailBean.getPushImg())
                .error(R.drawable.no_data)
                .crossFade()
                .into(messageHolder.imgPush);
        messageHolder.txtPushListContent.setText(HtmlUtil.getTextFromHtml(channelMessageDetailBean.getPushListContent()));
        messageHolder.llCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutClickListener.clickItem(position);
            }
        });
        messageHolder.llCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                layoutClickListener.longClickItem(position);
                // Returning true consumes the long press so it does not also fire the click
                // listener.
                return true;
            }
        });
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow an item when the list is re-sorted.
        return i;
    }

    @Override
    public int getItemCount() {
        return channelMessageDetailBeanList.size();
    }

    /**
     * Sorts the adapter's own list in ascending creation order, oldest first, then redraws all
     * rows.
     */
    public void updateSort() {
        Collections.sort(channelMessageDetailBeanList, sortByDate);
        notifyDataSetChanged();
    }

    /**
     * Sorts only the list passed in, with the same comparator, and triggers no redraw.
     */
    public void sortData(List<ChannelMessageDetailBean> arrayList) {
        Collections.sort(arrayList, sortByDate);
    }

    private class ChannelMessageHolder extends RecyclerView.ViewHolder {
        TextView txtChannelMessageDate, txtPushListTitle, txtCreationDate, txtPushListContent;
        LinearLayout llPush, llCard;
        ImageView imgPush;

        private ChannelMessageHolder(View convertView) {
            super(convertView);
            txtChannelMessageDate = convertView.findViewById(R.id.txt_channel_message_date);
            txtPushListTitle = convertView.findViewById(R.id.txt_push_list_title);
            txtCreationDate = convertView.findViewById(R.id.txt_creation_date);
            imgPush = convertView.findViewById(R.id.img_push);
            // Computed only by the first holder: the width is the window width minus 64dp. For
            // example, a 1080px window where dp2px(64) gives 192 yields 888px wide and 493px high.
            if (imgPushWidth == 0 && imgPushHeight == 0) {
                imgPushWidth = Utils.getWindowWidth() - Utils.dp2px(64);
                // height is 5/9 of the width
                imgPushHeight = (int) (imgPushWidth * 0.5555556F);
            }
            ViewGroup.LayoutParams layoutParams = imgPush.getLayoutParams();
            layoutParams.width = imgPushWidth;
            layoutParams.height = imgPushHeight;
            imgPush.setLayoutParams(layoutParams);
            txtPushListContent = convertView.findViewById(R.id.txt_push_list_content);
            llPush = convertView.findViewById(R.id.ll_push);
            llCard = convertView.findViewById(R.id.ll_card);
        }
    }

    private class SortByDate implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            ChannelMessageDetailBean s1 = (ChannelMessageDetailBean) o1;
            ChannelMessageDetailBean s2 = (ChannelMessageDetailBean) o2;
            // Plain string comparison, which matches chronological order only because every date
            // uses the zero-padded yyyy-MM-dd HH:mm:ss layout; a null creation date throws
            // NullPointerException.
            return s1.getCreationDate().compareTo(s2.getCreationDate());
        }

    }

}
