/*
 * Runs a multi-level contact picker and turns the selection into a discussion, a new group or an
 * invitation. Company rows load asynchronously, one request per organisation, into fixed slots of
 * companyRows. rebuildHome redraws the home list in a stable order whenever any reply arrives, and
 * the departments of each company are kept in deptsByOrg. Tapping the structure entry pushes "0"
 * on deptStack, and showLevel draws one level from the cached departments plus staff fetched for
 * that department; back pops the stack. Adapters and the customer/supplier fragment report ticks
 * through the IContactActivity methods into the checked map, which confirm sends.
 */
package com.zennomex.hrms.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennomex.hrms.R;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.AdDeptInfoBean;
import com.zennomex.hrms.bean.Company;
import com.zennomex.hrms.bean.MulContactBean;
import com.zennomex.hrms.bean.TopContactBean;
import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.database.ContactDataBaseUtils;
import com.zennomex.hrms.im.adapter.MulContactHomeAdapter;
import com.zennomex.hrms.im.adapter.OnItemViewClickListener;
import com.zennomex.hrms.im.adapter.OrgStructAdapter;
import com.zennomex.hrms.im.fragment.CustomerSupplierFragment;
import com.zennomex.hrms.im.model.DeptInfo;
import com.zennomex.hrms.im.model.GroupInfo;
import com.zennomex.hrms.im.model.OrgStruct;
import com.zennomex.hrms.im.model.OrgStructBiz;
import com.zennomex.hrms.im.model.StaffInfo;
import com.zennomex.hrms.im.model.StaffInfoBiz;
import com.zennomex.hrms.im.presenter.SecretHomeInfoPresenter;
import com.zennomex.hrms.utils.AesUtil;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.Utils;
import com.zennomex.hrms.utils.cache.ACache;
import com.zennomex.hrms.view.BaseHeaderBar;
import com.zennomex.message.IM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import static com.zennomex.hrms.im.presenter.SecretHomeInfoPresenter.body;
import static com.zennomex.hrms.im.presenter.SecretHomeInfoPresenter.post;

/**
 * Picks people from the organisations, frequent contacts and customers/suppliers. "mode" 1 starts
 * a discussion, 4 creates a group ("IS_INSIDE": of "organization_id" only), 5 invites into the
 * secret home "groupInfo" whose "password" the user knows. "baseStaffs" stay checked. Started for
 * a result it returns discussionId + title or groupId + groupTitle, else it opens the conversation.
 */
public class ContactActivity extends BaseSwipeActivity implements IContactActivity, OnItemViewClickListener {
    /**
     * Values of the "mode" extra; any other value is treated like MODE_SECRET_HOME by both the
     * title in initView and confirm.
     */
    public static final int MODE_DISCUSSION = 1;
    public static final int MODE_GROUP = 4;
    public static final int MODE_SECRET_HOME = 5;

    private BaseHeaderBar headerBar;
    private ExpandableListView elvContact;
    private ListView lvOrg;
    private View flFragment;

    private int mode;
    private boolean isInside;
    private GroupInfo groupInfo;
    private String me;
    /**
     * Preselected people from the intent, always shown as ticked and kept out of checked. Entries
     * without a user id or account are dropped in onCreate.
     */
    private final ArrayList<StaffInfo> baseStaffs = new ArrayList<>();
    /**
     * Chosen people keyed by user id or account. Insertion order becomes the order of ids and
     * names in confirm, and ticking the same id again replaces the entry instead of adding one.
     */
    private final LinkedHashMap<String, StaffInfo> checked = new LinkedHashMap<>();

    /**
     * One slot per organisation, in request order; a slot stays null until its department reply
     * arrives.
     */
    private MulContactBean[] companyRows;
    private final ArrayList<MulContactBean> homeData = new ArrayList<>();
    /**
     * Department lists keyed by the companyId of each reply; showLevel looks them up with orgId.
     */
    private final HashMap<String, ArrayList<DeptInfo>> deptsByOrg = new HashMap<>();
    private MulContactHomeAdapter homeAdapter;

    private final ArrayList<OrgStruct> orgData = new ArrayList<>();
    private OrgStructAdapter orgAdapter;
    /**
     * Organisation being browsed, set when its structure entry is tapped.
     */
    private String orgId;
    /**
     * Path of department ids being browsed: the root is "0" and the last element is the level on
     * screen.
     */
    private final ArrayList<String> deptStack = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_contact);
        setStatusBar(true);
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", MODE_DISCUSSION);
        isInside = intent.getBooleanExtra("IS_INSIDE", false);
        groupInfo = intent.getParcelableExtra("groupInfo");
        me = RongIMClient.getInstance().getCurrentUserId();
        ArrayList<StaffInfo> base = intent.getParcelableArrayListExtra("baseStaffs");
        if (base != null) {
            for (StaffInfo staffInfo : base) {
                if (staffInfo.getUserIdOrAccount() != null) {
                    baseStaffs.add(staffInfo);
                }
            }
        }
        initView();
        // Must follow initView: rebuildHome runs synchronously inside loadCompanies and uses
        // homeAdapter and elvContact.
        loadCompanies(intent.getStringExtra("organization_id"));
    }

    private void initView() {
        headerBar = (BaseHeaderBar) findViewById(R.id.header_bar);
        headerBar.setTitle(getString(mode == MODE_DISCUSSION ? R.string.im_contact_title_discussion
                : mode == MODE_GROUP ? R.string.im_contact_title_group : R.string.im_contact_title_invite));
        headerBar.setLeftImageButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The button text is a format string filled with the number of checked people, starting at
        // 0; updateCount refreshes it.
        headerBar.setRightTextButton(getString(R.string.im_contact_ok, 0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        elvContact = (ExpandableListView) findViewById(R.id.elv_contact);
        lvOrg = (ListView) findViewById(R.id.lv_org);
        flFragment = findViewById(R.id.fl_fragment);
        homeAdapter = new MulContactHomeAdapter(this, homeData, this);
        elvContact.setAdapter(homeAdapter);
        elvContact.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MulContactBean bean = homeData.get(groupPosition);
                if (bean.getType() == MulContactBean.TYPE_COMPANY) {
                    AdDeptInfoBean item = bean.getCompany().getDepts().get(childPosition);
                    // Item ids mark the entry kind set in loadDepts: 0 is the organisation
                    // structure, -1 customers and -2 suppliers. Any other id opens the supplier
                    // list.
                    if (item.getId() == 0) {
                        orgId = bean.getCompany().getOrganizationId();
                        // Browsing always restarts at the root of the tapped organisation.
                        deptStack.clear();
                        onNextLevelClick("0");
                    } else {
                        showFragment(item.getId() == -1 ? CustomerSupplierFragment.TYPE_CUSTOMER
                                : CustomerSupplierFragment.TYPE_SUPPLIER, bean.getCompany().getOrganizationId());
                    }
                } else {
                    // Rows outside company groups are toggled by forwarding the tap to the row's
                    // checkbox; a non-clickable checkbox is left alone.
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                    if (checkBox.isClickable()) {
                        checkBox.performClick();
                    }
                }
                // Always consumes the click.
                return true;
            }
        });
        orgAdapter = new OrgStructAdapter(this, orgData, this, this);
        lvOrg.setAdapter(orgAdapter);
    }

    /** The organisation given, else every organisation of the user (the "ORG_LIST" cache, else the master one). */
    private void loadCompanies(String organizationId) {
        ArrayList<Company> companies = null;
        // Inside mode uses only the passed organisation id; a null id is later sent as "".
        if (isInside) {
            companies = new ArrayList<>();
            companies.add(new Company(organizationId, "", null, null));
        } else {
            try {
                // Any parse error, or no cached list, falls through to the fallback below.
                companies = new Gson().fromJson(ACache.get(this).getAsString("ORG_LIST"), new TypeToken<ArrayList<Company>>() {
                }.getType());
            } catch (Exception e) {
                companies = null;
            }
            if (companies == null || companies.isEmpty()) {
                companies = new ArrayList<>();
                // One row with an empty organisation id, so the page still makes one department
                // request.
                companies.add(new Company("", "", null, null));
            }
        }
        // Sized before the requests start, so each reply writes its own index whatever order the
        // replies arrive in.
        companyRows = new MulContactBean[companies.size()];
        for (int i = 0; i < companies.size(); i++) {
            loadDepts(i, companies.get(i).getOrganizationId());
        }
        // Draws the frequent contacts at once; company rows join as their replies arrive.
        rebuildHome();
    }

    private void loadDepts(final int index, String organizationId) {
        post(Constants.URL_DEPT_INFO, body("organizationId", organizationId == null ? "" : organizationId), new Reply() {
            @Override
            protected void onReply(JSONObject object) throws JSONException {
                // Departments are stored under the companyId of the reply, the same id the company
                // row is built with below.
                String id = object.optString("companyId");
                // getJSONArray throws if "rows" is missing, before the slot is filled.
                deptsByOrg.put(id, new Gson().<ArrayList<DeptInfo>>fromJson(object.getJSONArray("rows").toString(),
                        new TypeToken<ArrayList<DeptInfo>>() {
                        }.getType()));
                ArrayList<AdDeptInfoBean> items = new ArrayList<>();
                // Entry 0 always comes first and opens the department tree.
                items.add(new AdDeptInfoBean(AdDeptInfoBean.TYPE_DEPT, 0, getString(R.string.im_contact_org_struct)));
                // Customer and supplier entries appear only outside inside mode, and only when the
                // reply flags them with "Y".
                if (!isInside && "Y".equals(object.optString("existClient"))) {
                    items.add(new AdDeptInfoBean(AdDeptInfoBean.TYPE_DEPT, -1, getString(R.string.customer)));
                }
                if (!isInside && "Y".equals(object.optString("existSupplier"))) {
                    items.add(new AdDeptInfoBean(AdDeptInfoBean.TYPE_DEPT, -2, getString(R.string.supplier)));
                }
                companyRows[index] = new MulContactBean(MulContactBean.TYPE_COMPANY);
                companyRows[index].setCompany(new MulContactBean.CompanyDepts(id, object.optString("companyName"), null, items));
                // Redraws the whole home list on each reply.
                rebuildHome();
            }
        });
    }

    private void rebuildHome() {
        homeData.clear();
        for (MulContactBean bean : companyRows) {
            if (bean != null) {
                homeData.add(bean);
            }
        }
        // Inside mode shows no frequent contacts.
        ArrayList<TopContactBean> often = isInside ? new ArrayList<TopContactBean>() : ContactDataBaseUtils.queryOftenContacts();
        if (!often.isEmpty()) {
            // A divider separates the company rows from the frequent contacts and is added only
            // when that group is not empty.
            homeData.add(new MulContactBean(MulContactBean.TYPE_DIVIDER));
            MulContactBean bean = new MulContactBean(MulContactBean.TYPE_OFTEN_CONTACT);
            bean.setOftenContacts(new MulContactBean.OftenContacts(often));
            homeData.add(bean);
        }
        homeAdapter.notifyDataSetChanged();
        // Every group is expanded after each rebuild, so groups the user collapsed open again.
        for (int i = 0; i < homeData.size(); i++) {
            elvContact.expandGroup(i);
        }
    }

    /**
     * Exactly one of the three panes is visible at a time.
     */
    private void show(View view) {
        elvContact.setVisibility(view == elvContact ? View.VISIBLE : View.GONE);
        lvOrg.setVisibility(view == lvOrg ? View.VISIBLE : View.GONE);
        flFragment.setVisibility(view == flFragment ? View.VISIBLE : View.GONE);
        // Refreshing the home adapter on each switch makes ticks made in other panes show on
        // return.
        homeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNextLevelClick(String deptId) {
        // Each level pushed is kept, so back returns one level at a time.
        deptStack.add(deptId);
        showLevel();
    }

    /** The sub-departments of the department on top of the stack, then its staff. */
    private void showLevel() {
        // Precondition: deptStack is not empty.
        final String deptId = deptStack.get(deptStack.size() - 1);
        ArrayList<DeptInfo> subs = new ArrayList<>();
        ArrayList<DeptInfo> depts = deptsByOrg.get(orgId);
        for (int i = 0; depts != null && i < depts.size(); i++) {
            // Example: with the stack ["0", "12"], only departments whose parentId is "12" are
            // listed.
            if (deptId.equals(depts.get(i).getParentId())) {
                subs.add(depts.get(i));
            }
        }
        orgData.clear();
        // Departments first; staff are appended when the request below returns.
        orgData.addAll(new OrgStructBiz().getOrgStructList(subs, null));
        orgAdapter.notifyDataSetChanged();
        show(lvOrg);
        // The root level lists only departments, so no staff request is made.
        if ("0".equals(deptId)) {
            return;
        }
        post(Constants.URL_CONTACT_DEPTS_STAFF, body("organizationId", orgId, "deptId", deptId), new Reply() {
            @Override
            protected void onReply(JSONObject object) throws JSONException {
                // The reply is dropped if the user has since moved to another level or left the
                // structure view; otherwise staff of an old level would be mixed in.
                if (!deptStack.isEmpty() && deptId.equals(deptStack.get(deptStack.size() - 1)) && lvOrg.getVisibility() == View.VISIBLE) {
                    String rows = object.getJSONArray("rows").toString();
                    orgData.addAll(new OrgStructBiz().getOrgStructList(null, new StaffInfoBiz().getStaffInfoList(rows)));
                    orgAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showFragment(String type, String organizationId) {
        CustomerSupplierFragment fragment = new CustomerSupplierFragment();
        Bundle args = new Bundle();
        args.putString(CustomerSupplierFragment.TYPE, type);
        args.putString(CustomerSupplierFragment.ORGANIZATION_ID, organizationId);
        fragment.setArguments(args);
        fragment.setContactActivityCallBack(this);
        // replace keeps at most one fragment in the container, which onBackPressed relies on.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, fragment).commit();
        show(flFragment);
    }

    @Override
    public void onBackPressed() {
        // Back closes, in this order: the open fragment, then one department level, then the page.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            show(elvContact);
        } else if (!deptStack.isEmpty()) {
            deptStack.remove(deptStack.size() - 1);
            if (deptStack.isEmpty()) {
                // Popping the root level returns to the home list.
                show(elvContact);
            } else {
                showLevel();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isStaffChecked(String id) {
        // Preselected people and the current user count as checked without being in the map.
        return checked.containsKey(id) || isBaseStaff(id);
    }

    @Override
    public void setStaffCheck(StaffInfo staffInfo) {
        // Preselected people and the current user never enter the map, so the count shows only new
        // choices.
        if (!isBaseStaff(staffInfo.getUserIdOrAccount())) {
            checked.put(staffInfo.getUserIdOrAccount(), staffInfo);
        }
        updateCount();
    }

    @Override
    public void setStaffUnCheck(String id) {
        // Removing an id that is not present only refreshes the count.
        checked.remove(id);
        updateCount();
    }

    @Override
    public boolean isBaseStaff(String id) {
        if (id == null) {
            return false;
        }
        for (StaffInfo staffInfo : baseStaffs) {
            if (id.equals(staffInfo.getUserIdOrAccount())) {
                return true;
            }
        }
        // The current user counts as preselected, so they always show as checked and never enter
        // checked.
        return id.equals(me);
    }

    @Override
    public void checkAll(ArrayList<OrgStruct> data) {
        // Only staff rows are ticked; department rows in the same list are skipped.
        for (OrgStruct row : data) {
            if (row.getStaffInfo() != null) {
                setStaffCheck(row.getStaffInfo());
            }
        }
    }

    @Override
    public void unCheckAll(ArrayList<OrgStruct> data) {
        for (OrgStruct row : data) {
            if (row.getStaffInfo() != null) {
                setStaffUnCheck(row.getStaffInfo().getUserIdOrAccount());
            }
        }
    }

    @Override
    public void checkAll() {
    }

    @Override
    public void unCheckAll() {
    }

    private void updateCount() {
        headerBar.setRightButtonText(getString(R.string.im_contact_ok, checked.size()));
    }

    private void confirm() {
        // At least one new person must be picked; preselected ones alone do not count.
        if (checked.isEmpty()) {
            Utils.showToast(getString(R.string.im_contact_choose_tip));
            return;
        }
        ArrayList<StaffInfo> members = new ArrayList<>();
        // An invitation sends only the newly picked people. Other modes list the preselected ones
        // first, without the current user.
        if (mode != MODE_SECRET_HOME) {
            for (StaffInfo staffInfo : baseStaffs) {
                if (!staffInfo.getUserIdOrAccount().equals(me)) {
                    members.add(staffInfo);
                }
            }
        }
        members.addAll(checked.values());
        ArrayList<String> ids = new ArrayList<>();
        // The title starts with the user's saved name and appends each member's name after "、", so
        // "A" plus B and C gives "A、B、C". If the saved name is empty, the first separator is
        // skipped.
        String title = SharedPreferenceUtils.getSaveUserName();
        for (StaffInfo staffInfo : members) {
            ids.add(staffInfo.getUserIdOrAccount());
            title = title + (title.isEmpty() ? "" : "、") + staffInfo.getUserName();
        }
        // Hidden to block a second submit; fail() shows it again.
        headerBar.setRightTextButtonVisible(false);
        if (mode == MODE_DISCUSSION) {
            // Copied to a final local so the callback can use it.
            final String discussionTitle = title;
            RongIM.getInstance().createDiscussion(title, ids, new RongIMClient.CreateDiscussionCallback() {
                @Override
                public void onSuccess(String discussionId) {
                    finishWith(Conversation.ConversationType.DISCUSSION, discussionId, discussionTitle);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    fail(errorCode.getMessage());
                }
            });
        } else if (mode == MODE_GROUP) {
            String organizationId = isInside ? getIntent().getStringExtra("organization_id") : "";
            // isInside is sent as "Y" or "N"; the organisation id is sent only in inside mode.
            post(Constants.URL_IM_ADD_GROUP, body("userIds", new JSONArray(ids), "isInside", isInside ? "Y" : "N",
                    "organizationId", organizationId), new Reply() {
                @Override
                protected void onReply(JSONObject object) throws JSONException {
                    // Only the first row of the reply is used.
                    JSONObject row = object.getJSONArray("rows").getJSONObject(0);
                    String groupId = row.getString("groupId");
                    IM.refreshGroupInfoCache(groupId, row.optString("groupName"), row.optString("groupPortraitUri"));
                    ContactDataBaseUtils.replaceGroupFlags(groupId, "N", row.optString("isInside"));
                    finishWith(Conversation.ConversationType.GROUP, groupId, row.optString("groupName"));
                }
            });
        } else {
            post(Constants.URL_POST_IM_INVITE_SECRET_HOUSE, body("userIds", new JSONArray(ids), "groupId", groupInfo.getGroupId(),
                    "password", AesUtil.encrypt(getIntent().getStringExtra("password"), "AES_KEY_16_BYTES")), new Reply() {
                @Override
                protected void onReply(JSONObject object) {
                    Utils.showToast(object.optString("message"));
                    // An invitation sets a result even when the page was not started for one.
                    setResult(RESULT_OK, new Intent().putExtra("groupId", groupInfo.getGroupId())
                            .putExtra("groupTitle", groupInfo.getGroupName()));
                    finish();
                }
            });
        }
    }

    private void finishWith(Conversation.ConversationType type, String id, String title) {
        // getCallingActivity is non-null only when the page was started for a result; then the ids
        // go back as the result instead of a chat being opened.
        if (getCallingActivity() != null) {
            boolean discussion = type == Conversation.ConversationType.DISCUSSION;
            // Discussions use the keys discussionId and title; groups use groupId and groupTitle.
            setResult(RESULT_OK, new Intent().putExtra(discussion ? "discussionId" : "groupId", id)
                    .putExtra(discussion ? "title" : "groupTitle", title));
        } else {
            RongIM.getInstance().startConversation(this, type, id, title);
        }
        finish();
    }

    private void fail(String message) {
        headerBar.setRightTextButtonVisible(true);
        Utils.showToast(message);
    }

    /** A failed request also brings the confirm button back. */
    private abstract class Reply extends SecretHomeInfoPresenter.Reply {
        @Override
        protected void onFail(String message) {
            fail(message);
        }
    }
}
