/*
 * Lists group members with letter header rows between them. A StaffInfo with a null user id is a
 * header and shows its letter; any other entry shows the member's name and avatar.
 * getFirstLetterPosition finds the first row whose letter starts with a given character, so the
 * list can jump to a section.
 */
package com.zennomex.hrms.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.im.model.StaffInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;

public class GroupMembers2Adapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<StaffInfo> mData;

    public GroupMembers2Adapter(Context context,ArrayList<StaffInfo>staffInfos){
        mContext = context;
        mData = staffInfos;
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
        // Headers are told apart only by a null user id, so every member entry must carry one.
        if (mData.get(position).getUserId() == null){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because the two row kinds report different view types, the list passes each builder only
        // a recycled view of its own kind, which keeps the holder casts consistent.
        return getItemViewType(position) == 0? getLetterView(position , convertView , parent): getItemViewType(position) == 1? getMemberView(position , convertView , parent):null;
    }
    private final  class TitleHolder{
        TextView txtTitle;
    }
    private View getLetterView(int position, View convertView, ViewGroup parent){
        TitleHolder titleHolder;
        if (convertView == null){
            titleHolder = new TitleHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subscription_title , parent , false);
            titleHolder.txtTitle = (TextView) convertView.findViewById(R.id.txt_channel_title_holder);
            convertView.setTag(titleHolder);
        }else {
            titleHolder = (TitleHolder)convertView.getTag();
        }

        titleHolder.txtTitle.setText(mData.get(position).getLetter());
        return convertView;
    }
    private final class ContentHolder{
        AsyncImageView imgAvatar;
        TextView txtName;
    }
    private View getMemberView(int position , View convertView , ViewGroup parent){
        ContentHolder contentHolder;
        if (convertView == null){
            contentHolder = new ContentHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_member , parent ,false);
            contentHolder.imgAvatar = (AsyncImageView)convertView.findViewById(R.id.img_avatar);
            contentHolder.txtName = (TextView)convertView.findViewById(R.id.txt_name);
            convertView.setTag(contentHolder);
        }else {
            contentHolder = (ContentHolder)convertView.getTag();
        }

        // The name and avatar are set on every bind, so a recycled row drops the previous member's
        // data.
        contentHolder.txtName.setText(mData.get(position).getUserName());
        contentHolder.imgAvatar.setAvatar(mData.get(position).getAvatar() , R.drawable.man_portrait);
        return convertView;
    }
    /**
     * Scans from the top and returns the first index whose letter shares its first character with
     * the argument, checking headers and members alike, or -1 when none matches. The argument and
     * every letter checked must be non-empty, because charAt(0) throws otherwise. For rows [A
     * header, Ann with letter A, B header], asking for "B" returns 2.
     */
    public int getFirstLetterPosition(String letter){
        int result = -1;
        int dataSize = mData.size();
        for (int i = 0 ; i < dataSize ; i++){
            if (letter.charAt(0) == mData.get(i).getLetter().charAt(0)){
                result = i;
                break;
            }
        }
        return result;
    }
}
