/*
 * Supplies the contacts home screen as an expandable list whose groups are MulContactBean entries
 * of company, divider or frequent-contact type. Company groups expand into AdDeptInfoBean
 * department rows, frequent-contact groups expand into TopContactBean rows with checkboxes, and
 * dividers have no children. The checked state of a contact is not stored here: every bind and
 * every tap asks IContactActivity, which owns the selection. Group and child view types steer
 * ExpandableListView recycling, so each branch inflates its own layout only when convertView is
 * null and otherwise reuses it.
 */
package com.zennomex.hrms.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.bean.AdDeptInfoBean;
import com.zennomex.hrms.bean.MulContactBean;
import com.zennomex.hrms.bean.TopContactBean;
import com.zennomex.hrms.im.activity.IContactActivity;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.utils.ImageLoadUtils;

import java.util.ArrayList;

public class MulContactHomeAdapter extends BaseExpandableListAdapter {

    /**
     * Each element's getType picks its group layout and, through getChildrenCount and
     * getChildType, the layout of its children.
     */
    private ArrayList<MulContactBean> mData;
    private Context mContext;
    private IContactActivity iContactActivity;

    public MulContactHomeAdapter(Context mContext, ArrayList<MulContactBean> data, IContactActivity iContactActivity) {
        this.iContactActivity = iContactActivity;
        this.mContext = mContext;
        this.mData = data;
    }

    @Override
    public int getGroupCount() {

        return mData.size();
    }


    /**
     * 获取指定组中的儿子个数
     */

    @Override
    public int getChildrenCount(int groupPosition) {

        // A company group has one child per department and a frequent-contact group one per
        // contact; any other type, such as a divider, has none.
        if (getGroupType(groupPosition) == MulContactBean.TYPE_COMPANY) {
            return mData.get(groupPosition).getCompany().getDepts().size();
        } else if (getGroupType(groupPosition) == MulContactBean.TYPE_OFTEN_CONTACT) {
            return mData.get(groupPosition).getOftenContacts().getmOftenContact().size();
        }

        return 0;
    }


    /**
     * 获取指定组
     */

    @Override
    public Object getGroup(int groupPosition) {

        return mData.get(groupPosition);
    }


    /**
     * 获取指定组中的儿子列表
     */

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if (getGroupType(groupPosition) == MulContactBean.TYPE_COMPANY) {
            return mData.get(groupPosition).getCompany().getDepts();
        } else if (getGroupType(groupPosition) == MulContactBean.TYPE_OFTEN_CONTACT) {
            return mData.get(groupPosition).getOftenContacts().getmOftenContact();
        }
        return null;
    }


    /**
     * 获取组的ID
     */

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }


    /**
     * 获取指定组中的指定儿子的ID
     */

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Example: group 2, child 5 gives 2005; ids stay distinct between groups as long as no
        // group has more than 1000 children.
        return childPosition + groupPosition * 1000;
    }


    /**
     * groupType
     */

    @Override
    public int getGroupType(int groupPosition) {

        // The group type is taken straight from the bean, so MulContactBean type constants double
        // as view types for recycling.
        return mData.get(groupPosition).getType();
    }


    /**
     * childType
     */

    @Override
    public int getChildType(int groupPosition, int childPosition) {

        if (getGroupType(groupPosition) == MulContactBean.TYPE_COMPANY) {
            // A department row carries its own type, which getChildView compares with
            // AdDeptInfoBean.TYPE_DEPT; children of other groups reuse the group type.
            return ((AdDeptInfoBean) mData.get(groupPosition).getCompany().getDepts().get(childPosition)).getType();
        } else {
            return getGroupType(groupPosition);
        }

    }


    /**
     * groupTypeCount
     */

    @Override
    public int getGroupTypeCount() {

        // ExpandableListView keeps one recycling pool per type, and every value getGroupType
        // returns must be below this count.
        return 4;
    }


    /**
     * childTypeCount
     */

    @Override
    public int getChildTypeCount() {

        // Every value getChildType returns, whether a department's own type or a group type, must
        // be below this count.
        return 8;
    }

    @Override
    public boolean hasStableIds() {

        // Ids are not stable, so the list does not rely on getGroupId and getChildId to keep track
        // of rows across data changes.
        return false;
    }


    /**
     * 用来获取集团布局
     */

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Recycling by group type means a non-null convertView here was made by this same branch,
        // so its tag is a ViewHolderCompany.
        if (getGroupType(groupPosition) == MulContactBean.TYPE_COMPANY) {
            ViewHolderCompany holderCompany;
            if (convertView == null) {
                holderCompany = new ViewHolderCompany();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_company, parent, false);
                holderCompany.imgLogo = (ImageView) convertView.findViewById(R.id.img_logo);
                holderCompany.txtCompany = (TextView) convertView.findViewById(R.id.txt_company);
                holderCompany.ivIndicatorRight = (ImageView) convertView.findViewById(R.id.iv_indicator_right);
                holderCompany.ivIndicatorDown = (ImageView) convertView.findViewById(R.id.iv_indicator_down);
                convertView.setTag(holderCompany);
            } else {
                holderCompany = (ViewHolderCompany) convertView.getTag();
            }
            holderCompany.txtCompany.setText(mData.get(groupPosition).getCompany().getName());
            // The two indicator images swap so that the down arrow shows only while the group is
            // expanded.
            holderCompany.ivIndicatorDown.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            holderCompany.ivIndicatorRight.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            // R.drawable.fake is the placeholder passed to ImageLoadUtils for the company logo.
            ImageLoadUtils.loadImage(mData.get(groupPosition).getCompany().getLogo(), holderCompany.imgLogo, R.drawable.fake);
        } else if (getGroupType(groupPosition) == MulContactBean.TYPE_DIVIDER) {
            // A divider row has nothing to bind, so a recycled divider view is returned unchanged.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_divider_bar, parent, false);
            }
        } else if (getGroupType(groupPosition) == MulContactBean.TYPE_OFTEN_CONTACT) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_often_group, parent, false);
            }
            // The frequent-contact header has no holder, so its indicator views are looked up
            // again on every bind.
            View ivRight = convertView.findViewById(R.id.iv_indicator_right);
            View ivDown = convertView.findViewById(R.id.iv_indicator_down);
            ivRight.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            ivDown.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        // The department branch is chosen by child type and the frequent-contact branch by group
        // type; a row matching neither returns convertView unchanged.
        if (getChildType(groupPosition, childPosition) == AdDeptInfoBean.TYPE_DEPT) {
            ViewHolderDept holderDept;
            if (convertView == null) {
                holderDept = new ViewHolderDept();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_dept, null);
                holderDept.txtDept = (TextView) convertView.findViewById(R.id.txt_dept_name);
                holderDept.bottomBorder = convertView.findViewById(R.id.bottom_border);
                holderDept.ivLogo = (ImageView) convertView.findViewById(R.id.id_contact_myGroup_logo);
                convertView.setTag(holderDept);
            } else {
                holderDept = (ViewHolderDept) convertView.getTag();
            }
            String jointName = ((AdDeptInfoBean) mData.get(groupPosition).getCompany().getDepts().get(childPosition)).getJointName();
            // The department named 组织架构 gets the organization icon, and every other department
            // gets the line drawable.
            if ("组织架构".equals(jointName)) {
                holderDept.ivLogo.setImageResource(R.drawable.ic_organization);
            } else {
                holderDept.ivLogo.setImageResource(R.drawable.line);
            }
            holderDept.txtDept.setText(jointName);
            // The bottom border is hidden on the last child so the group does not end with a
            // separator line.
            if (isLastChild)
                holderDept.bottomBorder.setVisibility(View.GONE);
            else
                holderDept.bottomBorder.setVisibility(View.VISIBLE);
        } else if (getGroupType(groupPosition) == MulContactBean.TYPE_OFTEN_CONTACT) {
            ViewHolderOften holderOften;
            if (convertView == null) {
                holderOften = new ViewHolderOften();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_im_often_contact, null);
                holderOften.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holderOften.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
                holderOften.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holderOften);
            } else {
                holderOften = (ViewHolderOften) convertView.getTag();
            }
            final TopContactBean topContactBean = (TopContactBean) mData.get(groupPosition).getOftenContacts().getmOftenContact().get(childPosition);
            ImageLoadUtils.loadImage(topContactBean.getTargetUrl(), holderOften.imgAvatar, R.drawable.man_portrait);
            holderOften.txtName.setText(topContactBean.getTargetName());
            // The checkbox state is set again from the activity on each bind because rows are
            // reused across contacts.
            if (iContactActivity != null && iContactActivity.isStaffChecked(topContactBean.getTargetId())) {
                holderOften.checkBox.setChecked(true);
            } else {
                holderOften.checkBox.setChecked(false);
            }

            // After the tap has already toggled the box, the decision is made from the activity's
            // own state, and the activity is told to remove or add the contact.
            holderOften.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iContactActivity.isStaffChecked(topContactBean.getTargetId())) {//已选中
                        //设置取消
                        iContactActivity.setStaffUnCheck(topContactBean.getTargetId());
                    } else {
                        //设置选中
                        StaffInfo staffInfo = new StaffInfo();
                        // A StaffInfo is built from the contact's id, name and avatar URL, because
                        // setStaffCheck takes that type.
                        staffInfo.setUserIdOrAccount(topContactBean.getTargetId());
                        staffInfo.setUserName(topContactBean.getTargetName());
                        staffInfo.setAvatar(topContactBean.getTargetUrl());
                        iContactActivity.setStaffCheck(staffInfo);
                    }
                }
            });
            // Clickability must be set in both branches, because a recycled row may come from a
            // base staff contact whose box was made unclickable.
            if (iContactActivity != null && iContactActivity.isBaseStaff(topContactBean.getTargetId())) {//设置基础人员黏着

                holderOften.checkBox.setClickable(false);
            } else {
                holderOften.checkBox.setClickable(true);
            }

        }

        return convertView;
    }


    /**
     * 组里的儿子是否可选中
     */

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child reports itself selectable, so child clicks reach the list's child click
        // listener.
        return true;
    }


    /**
     * Holder for a frequent-contact child row: avatar, selection checkbox and name.
     */
    public final class ViewHolderOften {

        ImageView imgAvatar;
        CheckBox checkBox;
        TextView txtName;

    }

    /**
     * Holder for a department child row; bottomBorder is the separator hidden on the last child.
     */
    public final class ViewHolderDept {

        TextView txtDept;
        View bottomBorder;
        ImageView ivLogo;

    }


    /**
     * Holder for a company group row with its logo, name and the right and down expand indicators.
     */
    public final class ViewHolderCompany {

        TextView txtCompany;
        ImageView imgLogo;
        ImageView ivIndicatorRight;
        ImageView ivIndicatorDown;

    }

}
