/*
 * Shows a message list in a RecyclerView where items whose message id is "YEAR" become year header
 * rows and all other items become image thumbnail rows. Each image row can show a checkbox, and
 * the selection is kept in mSelectList with a limit of 9 items. onBindViewHolder rebuilds the
 * thumbnail, checkbox state and click listeners on every bind. Image taps and checkbox taps go to
 * the OnClick callback, and a caller can read the current picks through getSelectList.
 */
package com.zennomex.hrms.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.hrms.R;
import com.zennomex.hrms.im.uimessage.ImageMessageHandler;
import com.zennomex.hrms.im.uimessage.UIMessage;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

public class MsgImgListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<UIMessage> mData;
    /**
     * Read only in onBindViewHolder, so a change made through setSelect shows up only after rows
     * are bound again.
     */
    private boolean mSelect = false;
    private OnClick mOnClick;
    /**
     * Holds the selected message objects in the order they were picked; select refuses to add once
     * it holds 9.
     */
    private ArrayList<UIMessage> mSelectList = new ArrayList<>();
    private ImageMessageHandler imageMessageHandler;

    public MsgImgListAdapter(Context context, ArrayList<UIMessage> datas,OnClick onClick){
        mOnClick = onClick;
        imageMessageHandler = new ImageMessageHandler(context);
        mContext = context;
        mData = datas;
    }
    public void setSelect(boolean select){
        mSelect = select;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType returns only 0 or 1, so one of these two branches always creates the
        // holder.
        if(viewType == 0){
            View childView = LayoutInflater.from(mContext).inflate(R.layout.item_records_imgs_year, null);
            viewHolder = new YearHolder(childView);
        }else if(viewType == 1){
            View childView = LayoutInflater.from(mContext).inflate(R.layout.item_records_imgs_img, null);
            viewHolder = new ImageHolder(childView);
        }
        return viewHolder;

    }

    private boolean select(int position) {
        boolean isSelect = false;
        // Example: with 9 items already picked, a tenth tap shows the toast and returns false, and
        // the checkbox listener then unticks the box.
        if(mSelectList.size() >= 9){
            Toast.makeText(mContext,"您最多只能选择9张图片",Toast.LENGTH_SHORT).show();
        }else{
            isSelect = true;
            // Appends without looking for an existing entry; the checkbox listener calls this only
            // when the box has just become checked.
            mSelectList.add(mData.get(position));
        }
        return  isSelect;
    }


    private void unSelect(int position) {
        // List.remove(Object) drops the first element equal to this item by UIMessage.equals,
        // whereas isSelected matches by message id.
        mSelectList.remove(mData.get(position));
    }


    /**
     * Matching is done by message id. An item whose id is null matches only itself.
     */
    private boolean isSelected(int position) {
        boolean isSelect = false;
        String id = mData.get(position).getMessageId();
        if(id != null) {
            for (UIMessage uiMessage : mSelectList) {
                if (id.equals(uiMessage.getMessageId())) {
                    isSelect = true;
                    break;
                }
            }
        } else {
            // With no id to compare, the check falls back to List.contains, which uses equals on
            // the message object.
            isSelect = mSelectList.contains(mData.get(position));
        }
        return isSelect;
    }


    /**
     * Returns the adapter's own list rather than a copy, so any change made by the caller changes
     * the selection directly.
     */
    public ArrayList<UIMessage> getSelectList(){
        return mSelectList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position) == 0){
            YearHolder yearHolder  = (YearHolder) holder;
            yearHolder.tvYear.setText(mData.get(position).getDateTime());
        }else if(getItemViewType(position) == 1){
            // Image rows expect ImageMessage content; decodeMessage is given the message before
            // its thumbnail URI is read.
            final ImageMessage imageMessage = (ImageMessage)mData.get(position).getMessageContent();
            imageMessageHandler.decodeMessage(mData.get(position), imageMessage);
            ImageHolder imageHolder = (ImageHolder) holder;
            imageHolder.ivImg.setResource(imageMessage.getThumUri());
            imageHolder.ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnClick!=null){
                        mOnClick.onImgClick(position);
                    }
                }
            });

            imageHolder.checkBox.setVisibility(mSelect?View.VISIBLE:View.GONE);
            // Holders are reused across positions, so the checked state is set again from
            // mSelectList on every bind.
            if(isSelected(position)){
                imageHolder.checkBox.setChecked(true);
            }else{
                imageHolder.checkBox.setChecked(false);

            }

            imageHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    // By the time onClick runs, the click has already toggled the box, so
                    // isChecked is the new state the user asked for.
                    if(checkBox.isChecked()){
                        boolean isSelect = select(position);
                        // select refused because the limit was reached, so the visual tick is
                        // undone to match mSelectList.
                        if(!isSelect){
                            checkBox.setChecked(false);
                        }
                    }else{
                        unSelect(position);
                    }
                    // Fires after every checkbox tap, including one that the 9-item limit
                    // rejected.
                    if(mOnClick!=null){
                        mOnClick.onCheckClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The literal "YEAR" in the message id marks a header row (type 0); any other id,
        // including null, gives an image row (type 1).
        return "YEAR".equals(mData.get(position).getMessageId())?0:1;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Header row holder; tvYear shows the item's date-time text.
     */
    public class YearHolder extends RecyclerView.ViewHolder{
        TextView tvYear;
        public YearHolder(View itemView) {
            super(itemView);
            tvYear = (TextView) itemView.findViewById(R.id.txt_year);
        }
    }

    /**
     * Image row holder with the thumbnail view and its selection checkbox.
     */
    public class ImageHolder extends RecyclerView.ViewHolder{
        AsyncImageView ivImg ;
        CheckBox checkBox;
        public ImageHolder(View itemView) {
            super(itemView);
            ivImg =  (AsyncImageView) itemView.findViewById(R.id.iv_img);
            checkBox = (CheckBox) itemView.findViewById(R.id.ckb_img);
        }
    }


    /**
     * Callbacks to the host: onImgClick receives the tapped adapter position, and onCheckClick is
     * called after any checkbox change.
     */
    public interface OnClick{
        void onImgClick(int position);
        void onCheckClick();

    }
}
