/*
 * Inflates the header layout into itself, keeps its three child views and routes their clicks. By
 * default the left image looks up the hosting Activity through the context chain and finishes it;
 * setLeftImageButton replaces that listener. setRightTextButton sets the right text and listener
 * and makes it visible, and the other right-button methods change its text or visibility
 * afterwards.
 */
package com.zennomex.hrms.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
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

    public BaseHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this bar and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_header_bar, this, true);
        imgLeft = (ImageView) findViewById(R.id.view_header_left);
        txtTitle = (TextView) findViewById(R.id.view_header_title);
        txtRight = (TextView) findViewById(R.id.view_header_right);
        // A background set through XML attributes is kept; white is used only when there is none.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext may be a wrapper such as a ContextThemeWrapper around the Activity,
                // so it is unwrapped rather than cast.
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

    /** Callers pass -1 for the resource: the back arrow stays, the listener replaces finishing. */
    public void setLeftImageButton(int resId, View.OnClickListener listener) {
        // The default finishing listener is replaced, not chained, and passing null leaves the
        // button with no click action.
        imgLeft.setOnClickListener(listener);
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
        // GONE also frees the space the right button took in the layout.
        txtRight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static Activity findActivity(Context context) {
        // The loop stops at the first context that is not a ContextWrapper. A bar built on an
        // application context therefore gets null, and its back click does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
