/*
 * Lists message records as two kinds of rows. Year headers are marked by the message id "YEAR" and
 * show their date-time text. File rows are built from a FileMessage and show the uploader's
 * avatar, name and time plus a type icon, title and size. Selection mode, switched by setSelect,
 * shows check boxes whose state lives in mSelectList, matched by message id and capped at nine
 * entries. Row taps and check changes are reported through the OnClick listener, and the caller
 * reads the chosen messages from getSelectList.
 */
package com.zennomex.hrms.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.Utils;

import io.rong.message.FileMessage;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

	private ArrayList<UIMessage> mData;
	private Context mContext;
	private boolean select;

	/**
	 * onFileClick fires for file row taps, and onCheckClick fires for every check box tap,
	 * including one refused because the limit was reached.
	 */
	public interface OnClick {
		void onFileClick(UIMessage fileInfo);

		void onCheckClick();
	}

	private OnClick mOnClick;

	/**
	 * This only changes what the next getView draws, so rows already on screen keep their check
	 * box visibility until the list is redrawn.
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setOnClick(OnClick onClick) {
		mOnClick = onClick;
	}

	public FileListAdapter(Context context,ArrayList<UIMessage>data) {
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
		// Header rows are recognised only by the message id "YEAR"; every other row must carry a
		// FileMessage.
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

	private ArrayList<UIMessage> mSelectList = new ArrayList<>();

	/**
	 * Once nine items are held, this shows a toast and returns false, even for an item that is
	 * already selected. Otherwise it adds the item unless its id is already present and returns
	 * true.
	 */
	private boolean select(UIMessage fileInfo) {
		if (mSelectList.size() >= 9) {
			Toast.makeText(mContext, "您最多只能选择9个文件", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!isSelected(fileInfo)) {
			mSelectList.add(fileInfo);

		}
		return true;
	}

	private void unSelect(UIMessage fileInfo) {
		for (UIMessage file : mSelectList) {
			if (file.getMessageId().equals(fileInfo.getMessageId())) {
				// Leaving the loop right after the removal avoids going on through a list that was
				// just changed.
				mSelectList.remove(file);
				break;
			}
		}
	}

	/**
	 * Compares by message id, so a different UIMessage object with the same id counts as selected;
	 * a null id never matches.
	 */
	private boolean isSelected(UIMessage fileInfo) {
		boolean res = false;
		String id = fileInfo.getMessageId();
		if (id != null) {
			for (UIMessage file : mSelectList) {
				if (id.equals(file.getMessageId())) {
					res = true;
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Returns the live selection list, so changes made by the caller also change which rows are
	 * drawn as checked.
	 */
	public ArrayList<UIMessage> getSelectList() {
		return mSelectList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			return getYearView(position, convertView, parent);
		} else {
			return getFileView(position, convertView, parent);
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
		yearHolder.tvYear.setText(mData.get(position).getDateTime());
		return convertView;
	}

	private final class FileHolder {
		private RelativeLayout rltFile;
		private CheckBox checkBox;
		private ImageView imgAvatar;
		private TextView tvUploader;
		private TextView tvTime;
		private ImageView imgFileType;
		private TextView tvFileTitle;
		private TextView tvFileSize;

	}

	private View getFileView(final int position, View convertView, ViewGroup parent) {
		FileHolder fileHolder;
		if (convertView == null) {
			fileHolder = new FileHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_file, parent, false);
			fileHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			fileHolder.tvUploader = (TextView) convertView.findViewById(R.id.tv_uploader_name);
			fileHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			fileHolder.imgFileType = (ImageView) convertView.findViewById(R.id.img_file_type);
			fileHolder.tvFileTitle = (TextView) convertView.findViewById(R.id.tv_title);
			fileHolder.tvFileSize = (TextView) convertView.findViewById(R.id.tv_size);
			fileHolder.rltFile = (RelativeLayout) convertView.findViewById(R.id.rlt_file);
			fileHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ckb_img);
			convertView.setTag(fileHolder);
		} else {
			fileHolder = (FileHolder) convertView.getTag();
		}
		// The cast assumes every non-header row holds a FileMessage; any other content throws
		// ClassCastException.
		FileMessage fileMessage = (FileMessage)mData.get(position).getMessageContent();
		ImageLoadUtils.loadImage(mData.get(position).getAvatar() , fileHolder.imgAvatar , R.drawable.man_portrait);
		fileHolder.tvUploader.setText(mData.get(position).getUserName());
		fileHolder.tvTime.setText(Utils.getTimeRecentDescribe(mData.get(position).getDateTime() , "yyyy-MM-dd HH:mm:ss"));

		int fileTypeId  = getFileImgId(fileMessage.getType());
		fileHolder.imgFileType.setImageResource(fileTypeId);
		fileHolder.tvFileTitle.setText(fileMessage.getName());
		fileHolder.tvFileSize.setText(getSize(fileMessage.getSize()));
		// Listeners are set again on every bind, because a recycled view would otherwise keep the
		// position of the row it last showed.
		fileHolder.rltFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnClick != null) {
					mOnClick.onFileClick(mData.get(position));
				}
			}
		});
		if (select) {
			fileHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			fileHolder.checkBox.setVisibility(View.GONE);
		}
		// The checked state is reset from the selection on every bind, so a recycled check box
		// never carries over another row's state.
		if (isSelected(mData.get(position))) {
			fileHolder.checkBox.setChecked(true);
		} else {
			fileHolder.checkBox.setChecked(false);
		}
		fileHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox checkBox = (CheckBox) view;
				if (checkBox.isChecked()) {
					// The box is already checked when this runs, so a refused selection has to
					// uncheck it again.
					if (!select(mData.get(position))) {
						checkBox.setChecked(false);
					}
				} else {
					unSelect(mData.get(position));
				}
				if (mOnClick != null) {
					mOnClick.onCheckClick();
				}
			}
		});

		return convertView;
	}


	/**
	 * Matches by substring in the order listed, so "docx" gets the doc icon and "xlsx" the xls
	 * icon. A null or unmatched type keeps the unknown icon.
	 */
	private int getFileImgId(String type){
		int fileTypeImgId = R.drawable.unknown_file_type;
		if (type != null){
			if (type.contains("doc")){
				fileTypeImgId = R.drawable.doc;
			}else if (type.contains("pdf")){
				fileTypeImgId = R.drawable.pdf;
			}else if (type.contains("xls")){
				fileTypeImgId = R.drawable.xls;
			}else if (type.contains("zip")){
				fileTypeImgId = R.drawable.zip;
			}else if (type.contains("rar")){
				fileTypeImgId = R.drawable.rar;
			}else if (type.contains("gif")){
				fileTypeImgId = R.drawable.gif;
			}else if (type.contains("ppt")){
				fileTypeImgId = R.drawable.ppt;
			}else if (type.contains("mp3")){
				fileTypeImgId = R.drawable.mp3;
			}else if (type.contains("txt")){
				fileTypeImgId = R.drawable.txt;
			}else if (type.contains("png") || type.contains("jpg") || type.contains("jpeg") || type.contains("bmp")){
				fileTypeImgId = R.drawable.img;
			}
		}

		return fileTypeImgId;
	}
	/**
	 * Picks the largest unit below the next threshold and uses integer division, which truncates:
	 * 1536 gives "1KB" and 5,500,000 gives "5MB". The GB threshold of 1024*1024*1024 still fits in
	 * an int.
	 */
	private String getSize(long size){
		String fileSize;
		if (size < 1024){
			fileSize = size + "Byte";
		}else if (size < 1024 * 1024){
			size /= 1024;
			fileSize = size + "KB";
		}else if (size < 1024 * 1024 * 1024){
			size /= 1024 * 1024;
			fileSize = size + "MB";
		}else {
			size /= 1024 * 1024 * 1024;
			fileSize = size + "GB";
		}
		return fileSize;
	}
}
