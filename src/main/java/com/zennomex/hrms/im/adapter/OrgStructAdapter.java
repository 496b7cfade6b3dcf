/*
 * Draws one organisation level as a mix of department rows and staff rows, using two view types so
 * the list recycles each row kind separately. A department row passes its id to the listener to
 * open the next level. A staff row's checkbox reads and writes the selection held by
 * IContactActivity, keyed by user id or account. After each toggle, reportAllChecked tells the
 * listener whether every staff row on this level is checked. Base staff get an unclickable
 * checkbox, and a tap on their row does nothing.
 */
package com.zennomex.hrms.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.im.activity.IContactActivity;
import com.zennomex.hrms.im.model.DeptInfo;
import com.zennomex.hrms.im.model.OrgStruct;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.utils.ImageLoadUtils;

import java.util.ArrayList;

/**
 * Rows of an organisation level: departments (tap opens the next level) and staff to check.
 */
public class OrgStructAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<OrgStruct> mData;
    private final OnItemViewClickListener listener;
    private final IContactActivity iContactActivity;

    public OrgStructAdapter(Context context, ArrayList<OrgStruct> data, OnItemViewClickListener listener,
                            IContactActivity iContactActivity) {
        this.mContext = context;
        this.mData = data;
        this.listener = listener;
        this.iContactActivity = iContactActivity;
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
    public int getViewTypeCount() {
        // Two types: 0 for department rows and 1 for staff rows, matching getItemViewType. This
        // keeps a recycled view always the same layout as the row it is reused for.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A row counts as a department whenever it has dept info; otherwise it is drawn as staff
        // and must carry StaffInfo.
        return mData.get(position).getDeptInfo() != null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DeptInfo dept = mData.get(position).getDeptInfo();
        if (dept != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_dept, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.txt_dept_name)).setText(dept.getDeptName() + "(" + dept.getStaffCount() + ")");
            ((ImageView) convertView.findViewById(R.id.id_contact_myGroup_logo)).setImageResource(R.drawable.line);
            // The listener is set again on each bind, so a recycled row always opens its current
            // department.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNextLevelClick(dept.getId());
                }
            });
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_im_often_contact, parent, false);
        }
        final StaffInfo staff = mData.get(position).getStaffInfo();
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        ImageLoadUtils.loadImage(staff.getAvatar(), (ImageView) convertView.findViewById(R.id.img_avatar), R.drawable.man_portrait);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(staff.getUserName());
        // The checkbox state comes from the activity on each bind, not from the recycled view, so
        // a reused row never keeps another person's tick.
        checkBox.setChecked(iContactActivity.isStaffChecked(staff.getUserIdOrAccount()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by asking the activity for the current state rather than reading the
                // checkbox, so the selection held there stays the single source of truth.
                if (iContactActivity.isStaffChecked(staff.getUserIdOrAccount())) {
                    iContactActivity.setStaffUnCheck(staff.getUserIdOrAccount());
                } else {
                    iContactActivity.setStaffCheck(staff);
                }
                reportAllChecked();
            }
        });
        // Base staff keep their checkbox but cannot toggle it; the row click below checks the same
        // flag.
        checkBox.setClickable(!iContactActivity.isBaseStaff(staff.getUserIdOrAccount()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isClickable()) {
                    // performClick runs the checkbox's click listener, so a row tap follows the
                    // same toggle and report path as tapping the box.
                    checkBox.performClick();
                }
            }
        });
        return convertView;
    }

    /**
     * Scans every staff row on this level and stops at the first unchecked one with unCheckAll.
     * For example, three staff with two checked gives unCheckAll. A level with all staff checked,
     * or with no staff rows at all, reports checkAll.
     */
    private void reportAllChecked() {
        for (OrgStruct row : mData) {
            if (row.getStaffInfo() != null && !iContactActivity.isStaffChecked(row.getStaffInfo().getUserIdOrAccount())) {
                listener.unCheckAll();
                return;
            }
        }
        listener.checkAll();
    }
}
