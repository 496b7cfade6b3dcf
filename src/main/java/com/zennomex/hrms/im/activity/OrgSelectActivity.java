/*
 * Lists the companies passed in and lets the user pick one. It then opens ContactActivity in group
 * mode for that organisation's members. The list arrives as a Serializable extra and is read back
 * with an unchecked cast. The same final list backs both the adapter and the click handler.
 */
package com.zennomex.hrms.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennomex.hrms.R;
import com.zennomex.hrms.adapter.CommonAdapter;
import com.zennomex.hrms.adapter.ViewHolder;
import com.zennomex.hrms.base.BaseSwipeActivity;
import com.zennomex.hrms.bean.Company;
import com.zennomex.hrms.view.BaseHeaderBar;

import java.util.ArrayList;

/**
 * Picks one of the user's organisations for an inside group, then opens ContactActivity for it.
 */
public class OrgSelectActivity extends BaseSwipeActivity {

    /**
     * putExtra with an ArrayList stores it as a Serializable, which is why onCreate reads it back
     * with getSerializableExtra and a cast.
     */
    public static void startActivity(Context context, ArrayList<Company> companies) {
        Intent intent = new Intent(context, OrgSelectActivity.class);
        intent.putExtra("companies", companies);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_org_select);
        setStatusBar(true);
        ((BaseHeaderBar) findViewById(R.id.header_bar)).setTitle(getString(R.string.im_contact_org_select));
        // final so the anonymous click listener can index the same list the adapter shows.
        final ArrayList<Company> companies = (ArrayList<Company>) getIntent().getSerializableExtra("companies");
        ListView listView = (ListView) findViewById(R.id.lv_org);
        listView.setAdapter(new CommonAdapter<Company>(this, companies, R.layout.item_contact_company) {
            @Override
            public void convert(ViewHolder helper, Company item, int position) {
                helper.setTextView(R.id.txt_company, item.getName());
                ((ImageView) helper.getView(R.id.img_logo)).setImageResource(R.drawable.ic_organization);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ContactActivity receives the group mode, the inside flag and the chosen
                // organisation id. The picker then finishes, so going back from the contact screen
                // returns past it.
                Intent intent = new Intent(OrgSelectActivity.this, ContactActivity.class);
                intent.putExtra("mode", ContactActivity.MODE_GROUP);
                intent.putExtra("IS_INSIDE", true);
                intent.putExtra("organization_id", companies.get(position).getOrganizationId());
                startActivity(intent);
                finish();
            }
        });
    }
}
