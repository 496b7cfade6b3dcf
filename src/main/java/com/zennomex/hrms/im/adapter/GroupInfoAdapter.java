/*
 * Fills the member grid for the group and password-room info screens from a StaffInfo list. Each
 * cell inflates once and is reused. The two entries whose user name is "delete" or "create" become
 * the remove and add tiles with fixed icons and labels. All other entries show the member's
 * circular avatar and name.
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
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.utils.ImageLoadUtils;
import com.zennomex.hrms.utils.StringUtils;

import java.util.ArrayList;

/**
 * The member grid of the group and password-room info screens: avatar and name per member; the
 * entries named "delete" and "create" are the remove and add tiles.
 */
public class GroupInfoAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, so the caller changes the list and calls notifyDataSetChanged to redraw.
     */
    private final ArrayList<StaffInfo> data;

    public GroupInfoAdapter(Context context, ArrayList<StaffInfo> data) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_member, parent, false);
        }
        ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        StaffInfo staff = data.get(position);
        // The tiles are recognised only by the user name string. A real member whose user name is
        // exactly "delete" or "create" would also be drawn as a tile.
        if ("delete".equals(staff.getUserName())) {
            ImageLoadUtils.loadImage(null, imgAvatar, R.drawable.imui_member_delete);
            txtName.setText(R.string.just_delete);
        } else if ("create".equals(staff.getUserName())) {
            ImageLoadUtils.loadImage(null, imgAvatar, R.drawable.imui_member_add);
            txtName.setText(R.string.secret_member_add);
        } else {
            ImageLoadUtils.loadCircleImage(staff.getAvatar(), imgAvatar, R.drawable.man_portrait);
            // The member's display name wins when it is not empty. For example, an empty display
            // name shows the user name instead.
            txtName.setText(StringUtils.isEmpty(staff.getMemberDisplayName()) ? staff.getUserName() : staff.getMemberDisplayName());
        }
        return convertView;
    }
}
