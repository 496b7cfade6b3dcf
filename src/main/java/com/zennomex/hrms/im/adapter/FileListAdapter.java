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

/**
 * Lists file messages with year header rows. Up to 9 files can be selected in select mode.
 */
public class FileListAdapter extends BaseAdapter {

	private ArrayList<UIMessage> mData;
	private Context mContext;
	private boolean select;

	public interface OnClick {
		void onFileClick(UIMessage fileInfo);

		void onCheckClick();
	}

	private OnClick mOnClick;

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
		// A message id of "YEAR" marks a header row, whose getDateTime() holds the year label.
		// Every other row is a file.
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

	private boolean select(UIMessage fileInfo) {
		// Limit of 9. Returning false tells the checkbox handler to undo the check.
		if (mSelectList.size() >= 9) {
			Toast.makeText(mContext, "您最多只能选择9个文件", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Selection is matched by message id, so re-selecting the same file adds no duplicate.
		if (!isSelected(fileInfo)) {
			mSelectList.add(fileInfo);

		}
		return true;
	}

	private void unSelect(UIMessage fileInfo) {
		for (UIMessage file : mSelectList) {
			if (file.getMessageId().equals(fileInfo.getMessageId())) {
				// The break is needed: removing and then continuing the for-each would throw
				// ConcurrentModificationException. Only the first match is removed.
				mSelectList.remove(file);
				break;
			}
		}
	}

	private boolean isSelected(UIMessage fileInfo) {
		boolean res = false;
		String id = fileInfo.getMessageId();
		// A null id never counts as selected.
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
	 * Returns the live list, not a copy.
	 */
	public ArrayList<UIMessage> getSelectList() {
		return mSelectList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			return getViewOne(position, convertView, parent);
		} else {
			return getViewTwo(position, convertView, parent);
		}
	}

	private final class ViewHolderOne {
		TextView tvYear;
	}

	private View getViewOne(int position, View convertView, ViewGroup parent) {
		ViewHolderOne holderOne;
		if (convertView == null) {
			holderOne = new ViewHolderOne();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_records_file_year, parent, false);
			holderOne.tvYear = (TextView) convertView.findViewById(R.id.txt_year);
			convertView.setTag(holderOne);
		} else {
			holderOne = (ViewHolderOne) convertView.getTag();
		}
		holderOne.tvYear.setText(mData.get(position).getDateTime());
		return convertView;
	}

	private final class ViewHolderTwo {
		private RelativeLayout rltFile;
		private CheckBox checkBox;
		private ImageView imgAvatar;
		private TextView tvUploader;
		private TextView tvTime;
		private ImageView imgFileType;
		private TextView tvFileTitle;
		private TextView tvFileSize;

	}

	private View getViewTwo(final int position, View convertView, ViewGroup parent) {
		ViewHolderTwo holderTwo;
		if (convertView == null) {
			holderTwo = new ViewHolderTwo();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg_file, parent, false);
			holderTwo.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holderTwo.tvUploader = (TextView) convertView.findViewById(R.id.tv_uploader_name);
			holderTwo.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holderTwo.imgFileType = (ImageView) convertView.findViewById(R.id.img_file_type);
			holderTwo.tvFileTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holderTwo.tvFileSize = (TextView) convertView.findViewById(R.id.tv_size);
			holderTwo.rltFile = (RelativeLayout) convertView.findViewById(R.id.rlt_file);
			holderTwo.checkBox = (CheckBox) convertView.findViewById(R.id.ckb_img);
			convertView.setTag(holderTwo);
		} else {
			holderTwo = (ViewHolderTwo) convertView.getTag();
		}
		// Non-header rows must carry FileMessage content, or this cast throws.
		FileMessage fileMessage = (FileMessage)mData.get(position).getMessageContent();
		ImageLoadUtils.loadImage(mData.get(position).getAvatar() , holderTwo.imgAvatar , R.drawable.man_portrait);
		holderTwo.tvUploader.setText(mData.get(position).getUserName());
		holderTwo.tvTime.setText(Utils.getTimeRecentDescribe(mData.get(position).getDateTime() , "yyyy-MM-dd HH:mm:ss"));

		int fileTypeId  = getFileImgId(fileMessage.getType());
		holderTwo.imgFileType.setImageResource(fileTypeId);
		holderTwo.tvFileTitle.setText(fileMessage.getName());
		holderTwo.tvFileSize.setText(getSize(fileMessage.getSize()));
		// Listeners and the checked state are set on every bind because convertView is reused
		// across positions.
		holderTwo.rltFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnClick != null) {
					mOnClick.onFileClick(mData.get(position));
				}
			}
		});
		if (select) {
			holderTwo.checkBox.setVisibility(View.VISIBLE);
		} else {
			holderTwo.checkBox.setVisibility(View.GONE);
		}
		// The check state comes from mSelectList, not from the recycled view.
		if (isSelected(mData.get(position))) {
			holderTwo.checkBox.setChecked(true);
		} else {
			holderTwo.checkBox.setChecked(false);
		}
		holderTwo.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox checkBox = (CheckBox) view;
				if (checkBox.isChecked()) {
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
	 * First substring match wins, so "docx" maps to doc and "xlsx" to xls. A null or unmatched
	 * type falls back to unknown_file_type.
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
	 * Integer division truncates: 1536 gives "1KB", and 5,000,000 gives "4MB".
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
