package com.zennomex.hrms.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.hrms.R;

/**
 * A screen's title bar: a back button on the left (it finishes the screen unless another
 * listener is set), the title in the middle and an optional text button on the right.
 */
public class BaseHeaderBar extends RelativeLayout {
    private final ImageView imgLeft;
    private final TextView txtTitle;
    private final TextView txtRight;

    public BaseHeaderBar(Context context) {
        this(context, null);
    }

    public BaseHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_header_bar, this, true);
        imgLeft = (ImageView) findViewById(R.id.view_header_left);
        txtTitle = (TextView) findViewById(R.id.view_header_title);
        txtRight = (TextView) findViewById(R.id.view_header_right);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.view_header_bg));
        }
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /** A resource of -1 keeps the back arrow. */
    public void setLeftImageButton(int resId, View.OnClickListener listener) {
        if (resId != -1) {
            imgLeft.setImageResource(resId);
        }
        imgLeft.setOnClickListener(listener);
        imgLeft.setVisibility(View.VISIBLE);
    }

    public void setRightTextButton(String text, View.OnClickListener listener) {
        txtRight.setText(text);
        txtRight.setOnClickListener(listener);
        txtRight.setVisibility(View.VISIBLE);
    }

    public String getRightButtonText() {
        return txtRight.getText().toString();
    }

    public void setRightButtonText(String text) {
        txtRight.setText(text);
    }

    public void setRightTextButtonVisible(boolean visible) {
        txtRight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
