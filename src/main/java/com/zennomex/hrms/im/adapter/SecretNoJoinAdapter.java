/*
 * Lists a password room's members who have not joined yet, one row each with avatar, name and
 * department. For the room's creator each row also shows an activate button. Taps on the button
 * and on the row both go back to the activity through ISecretNoJoinActivity, which receives the
 * row's StaffInfo. The adapter keeps the caller's list and map rather than copies, so each bind
 * shows whatever the caller has put in them by then.
 */
package com.zennomex.hrms.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.im.activity.ISecretNoJoinActivity;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a password room's pending members; the creator gets an activate button per row, which
 * reads "已发送" once hasSendActivate holds the member.
 */
public class SecretNoJoinAdapter extends RecyclerView.Adapter<SecretNoJoinAdapter.Holder> {
    private final Context context;
    private final ISecretNoJoinActivity view;
    private final ArrayList<StaffInfo> data;
    /**
     * Keyed by getUserIdOrAccount; a member missing from the map, or mapped to false, has not been
     * sent an activation yet.
     */
    private final HashMap<String, Boolean> hasSendActivate;
    private final boolean isCreater;

    public SecretNoJoinAdapter(Context context, ISecretNoJoinActivity view, ArrayList<StaffInfo> data,
                               HashMap<String, Boolean> hasSendActivate, boolean isCreater) {
        this.context = context;
        this.view = view;
        this.data = data;
        this.hasSendActivate = hasSendActivate;
        this.isCreater = isCreater;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params while leaving it to the RecyclerView to attach it.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_im_secret_no_join, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final StaffInfo staff = data.get(position);
        ImageLoadUtils.loadCircleImage(staff.getAvatar(), holder.imgAvatar, R.drawable.man_portrait);
        holder.txtName.setText(staff.getUserName());
        holder.txtDept.setText(staff.getDeptInfo());
        // Boolean.TRUE.equals treats a missing entry (null) as not sent and avoids unboxing a null
        // Boolean.
        boolean sent = Boolean.TRUE.equals(hasSendActivate.get(staff.getUserIdOrAccount()));
        holder.txtActivate.setVisibility(isCreater ? View.VISIBLE : View.GONE);
        // A disabled view does not deliver clicks, so once a member is marked sent the listener
        // set below cannot fire again for that row.
        holder.txtActivate.setEnabled(!sent);
        holder.txtActivate.setText(sent ? R.string.login_sent : R.string.secret_activate);
        // Listeners are set again on every bind because holders are recycled across positions, and
        // the final staff ties each click to the row shown now.
        holder.txtActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.onItemActivateClick(staff);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.onItemClick(staff);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView imgAvatar;
        final TextView txtName;
        final TextView txtDept;
        final TextView txtActivate;

        Holder(View itemView) {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtDept = (TextView) itemView.findViewById(R.id.txt_dept);
            txtActivate = (TextView) itemView.findViewById(R.id.txt_activate);
        }
    }
}
