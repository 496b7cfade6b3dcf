package com.zennomex.hrms.view;

import android.app.Dialog;
import android.content.Context;

import com.zennomex.hrms.R;

/**
 * A small "loading" dialog: a spinner and a text. Back closes it, an outside touch does not.
 */
public class DialogLoad extends Dialog {

    public DialogLoad(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_load);
        setCanceledOnTouchOutside(false);
    }
}
