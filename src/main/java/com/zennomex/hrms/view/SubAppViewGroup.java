/*
 * Inflates an icon-and-title layout into a vertical, centred LinearLayout and exposes the title
 * text and the icon view to whoever fills the strip.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.hrms.R;

/**
 * One cell of the app-group strip: an icon above a title.
 */
public class SubAppViewGroup extends LinearLayout {
    private final ImageView imgIcon;
    private final TextView txtTitle;

    public SubAppViewGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_sub_app, this, true);
        imgIcon = (ImageView) findViewById(R.id.view_sub_app_icon);
        txtTitle = (TextView) findViewById(R.id.view_sub_app_title);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * Returns the inner icon view itself, so callers set or load its image directly.
     */
    public ImageView getImageView() {
        return imgIcon;
    }
}
