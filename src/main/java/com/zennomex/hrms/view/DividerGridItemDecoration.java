package com.zennomex.hrms.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.zennomex.hrms.R;

/**
 * The app grid's thin grey cell lines (1 px).
 */
public class DividerGridItemDecoration extends GridDividerItemDecoration {

    public DividerGridItemDecoration(Context context) {
        super(1, ContextCompat.getColor(context, R.color.main_divider));
    }
}
