package com.zennomex.hrms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.hrms.R;

/**
 * The "nothing here" placeholder shown over an empty list: an image and a text.
 */
public class EmptyView extends LinearLayout {
    private final ImageView imgEmpty;
    private final TextView txtEmpty;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
        imgEmpty = (ImageView) findViewById(R.id.view_empty_image);
        txtEmpty = (TextView) findViewById(R.id.view_empty_text);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showNoData() {
        imgEmpty.setImageResource(R.drawable.no_data);
        txtEmpty.setText(R.string.view_no_data);
        setVisibility(View.VISIBLE);
    }

    /** The no-data placeholder over an empty list, nothing over a filled one. */
    public void showIfEmpty(boolean empty) {
        if (empty) {
            showNoData();
        } else {
            hide();
        }
    }
}
