/*
 * Fills a ListView row for each MessageBean, covering workflow notices, chats and channels.
 * getView reuses rows through the ViewHolder stored in the view's tag, picks a fallback icon from
 * the message type and conversation type, and loads the image URL over it. It then limits the
 * title width so there is room for the time and the optional category label. It shows the unread
 * badge and the do-not-disturb icon only when they apply, and tints pinned rows.
 */
package com.zennomex.hrms.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.MessageBean;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class InformationAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<MessageBean> data;
	private static final String TAG = "InformationAdapter";
	
	public InformationAdapter(Context context, ArrayList<MessageBean> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its views are looked up once; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_infor_list_item, parent, false);
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.id_infor_item_icon);
			viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.id_infor_item_title);
			viewHolder.txtContent = (TextView) convertView.findViewById(R.id.id_infor_item_content);
			viewHolder.txtTime = (TextView) convertView.findViewById(R.id.id_infor_item_data);
			viewHolder.txtUnreadCount = (TextView) convertView.findViewById(R.id.id_infor_item_count);
			viewHolder.imgNoDisturb = (ImageView) convertView.findViewById(R.id.img_no_disturb);
			viewHolder.txtIsInsideGroup = (TextView) convertView.findViewById(R.id.tv_category);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The channel icon is the fallback for any type other than IMFORMATION and IM, and IM
		// conversations of other kinds keep it too.
		int defaultRes = R.drawable.channel;
		if (data.get(position).getType() == MessageBean.TYPE.IMFORMATION) {
			defaultRes = R.drawable.workflow;
		}else if (data.get(position).getType() == MessageBean.TYPE.IM) {
			if (data.get(position).getConversationType().getValue() == Conversation.ConversationType.PRIVATE.getValue()) {
				defaultRes = R.drawable.man_portrait;
			}else if (data.get(position).getConversationType().getValue() == Conversation.ConversationType.GROUP.getValue()) {
				defaultRes = R.drawable.rc_default_group_portrait;
			}else if (data.get(position).getConversationType().getValue() == Conversation.ConversationType.DISCUSSION.getValue()) {
				defaultRes = R.drawable.rc_default_discussion_portrait;
			}
		}
		ImageLoadUtils.loadImage(data.get(position).getImgUrl(), viewHolder.imgIcon, defaultRes);
		viewHolder.txtTitle.setText(data.get(position).getTitle());
		// A null subtitle is shown as empty text rather than passed to Html.fromHtml.
		viewHolder.txtContent.setText(Html.fromHtml(data.get(position).getSubTitle() == null ? "" : data.get(position).getSubTitle()));
		String time = Utils.getTimeDescribe(data.get(position).getTime());
		viewHolder.txtTime.setText(time);

		// Measuring with 0, 0 (unspecified) gives the time text's natural width, so the title can
		// be fitted beside it.
		viewHolder.txtTime.measure(0, 0);
		int timeWidth = viewHolder.txtTime.getMeasuredWidth();

		int textWidth;
		// When the category tag is visible, 32dp more is reserved for it, so the title's max width
		// becomes the window width minus dp2px(126) minus the measured time width.
		if ("Y".equals(data.get(position).getIsInsideGroup())) {
			viewHolder.txtIsInsideGroup.setVisibility(View.VISIBLE);
			textWidth = 94 + 32;
		} else {
			viewHolder.txtIsInsideGroup.setVisibility(View.GONE);
			textWidth = 94;
		}
		viewHolder.txtTitle.setMaxWidth(Utils.getWindowWidth() - Utils.dp2px(textWidth) - timeWidth);
		String count = data.get(position).getUnReadNum();
		// The badge shows only for a non-empty count other than zero; a non-numeric count makes
		// Integer.parseInt throw NumberFormatException.
		if (!StringUtils.isEmpty(count) && Integer.parseInt(count)!=0) {
			viewHolder.txtUnreadCount.setVisibility(View.VISIBLE);
			viewHolder.txtUnreadCount.setText(data.get(position).getUnReadNum());
		}else {
			viewHolder.txtUnreadCount.setVisibility(View.GONE);
		}
		if (data.get(position).isNoDisturb()) {
			viewHolder.imgNoDisturb.setVisibility(View.VISIBLE);
		}else {
			viewHolder.imgNoDisturb.setVisibility(View.GONE);
		}
		// Pinned conversations get a floral white background; every branch sets a colour so
		// recycled rows don't keep a previous row's highlight.
		if (data.get(position).isTop()) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.floralwhite));
		}else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}
	
	public final class ViewHolder {
		ImageView imgIcon;
		TextView txtTitle;
		TextView txtContent;
		TextView txtTime;
		TextView txtUnreadCount;
		TextView txtIsInsideGroup;
		ImageView imgNoDisturb;
	}

}
