/*
 * Lists shared link records as year header rows and link rows. A row whose message id is "YEAR"
 * shows its date-time text as a header. Any other row is read as a RichContentMessage and shows
 * the sender's avatar, name and time along with the link's thumbnail and title.
 */
package com.zennomex.hrms.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.message.RichContentMessage;

import java.util.ArrayList;

public class LinkListAdapter extends BaseAdapter {

	private ArrayList<UIMessage> mData;
	private Context mContext;


	public LinkListAdapter(Context context, ArrayList<UIMessage> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the id "YEAR" marks a header; every other row is treated as a link.
		if ("YEAR".equals(mData.get(position).getMessageId())) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			return getYearView(position, convertView, parent);
		} else {
			return getLinkView(position, convertView, parent);
		}
	}

	private final class YearHolder {
		TextView tvYear;
	}

	private View getYearView(int position, View convertView, ViewGroup parent) {
		YearHolder yearHolder;
		if (convertView == null) {
			yearHolder = new YearHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_records_file_year, parent, false);
			yearHolder.tvYear = (TextView) convertView.findViewById(R.id.txt_year);
			convertView.setTag(yearHolder);
		} else {
			yearHolder = (YearHolder) convertView.getTag();
		}
		// For header rows, the date-time field holds the label text itself, which is shown without
		// formatting.
		yearHolder.tvYear.setText(mData.get(position).getDateTime());
		return convertView;
	}

	private final class ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvDate;
		ImageView ivThumb;
		TextView tvContent;

		/**
		 * Looks up the child views once, when the row is inflated; the holder is then stored as
		 * the view's tag and reused when the view is recycled.
		 */
		ViewHolder(View convertView) {
			this.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			this.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			this.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			this.ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			this.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		}
	}

	private View getLinkView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_records_link, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UIMessage uiMessage = mData.get(position);
		// The cast assumes every non-header row carries a RichContentMessage; other content throws
		// ClassCastException.
		RichContentMessage richContentMessage = (RichContentMessage) uiMessage.getMessageContent();
		ImageLoadUtils.loadCircleImage(uiMessage.getAvatar(), holder.ivIcon, R.drawable.default_application_icon);
		holder.tvTitle.setText(uiMessage.getUserName());
		// The stored time is handed to the shared helper together with the pattern it is written
		// in, yyyy-MM-dd HH:mm:ss.
		holder.tvDate.setText(Utils.getTimeRecentDescribe(uiMessage.getDateTime(), "yyyy-MM-dd HH:mm:ss"));
		ImageLoadUtils.loadImage(richContentMessage.getImgUrl(), holder.ivThumb, R.drawable.man_portrait);
		holder.tvContent.setText(richContentMessage.getTitle());

		return convertView;
	}


}
