/*
 * Draws a small rounded count label and lays it over a target view. The constructor sets its look
 * and its FrameLayout params, anchored top right and hidden. setBadgeCount shows or hides the
 * label, and setTargetView places it in a FrameLayout with the target. The gravity and margin
 * setters edit those same params.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennomex.hrms.R;

/**
 * A red count bubble laid over another view. {@link #setTargetView(View)} wraps the target in a
 * FrameLayout (in the target's place) and adds the badge on top. A count of 0 hides it; counts
 * over 99 show "99+".
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // Only horizontal padding is set. With a 16dp minimum width, 16dp height and 8dp corner
        // radius, a single digit draws as a circle and longer text stretches into a pill.
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dp(16));
        setHeight(dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.main_unread));
        background.setCornerRadius(dp(8));
        setBackground(background);
        // FrameLayout params because the badge is only ever added to a FrameLayout;
        // setBadgeGravity and setBadgeMargin cast back to this type.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        setVisibility(View.GONE);
    }

    public void setBadgeCount(int count) {
        // Zero or negative counts hide the badge; 150 shows "99+" and 7 shows "7".
        if (count <= 0) {
            setText("");
            setVisibility(View.GONE);
        } else {
            setText(count > 99 ? "99+" : String.valueOf(count));
            setVisibility(View.VISIBLE);
        }
    }

    /** Gravity of the badge inside the target's frame. */
    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** Margins in dp. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Each margin is converted from dp, so a left margin of 2 on a density-2 screen becomes 4
        // pixels.
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(params);
    }

    public void setTargetView(View target) {
        // Detaching first lets the badge move between targets. A target wrapped earlier keeps its
        // FrameLayout container.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // With a null target, or one not inside a ViewGroup, the badge stays detached.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) getLayoutParams();
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target already inside a FrameLayout gets the badge as a sibling added after it, so it
        // draws on top and needs no wrapper.
        if (parent instanceof FrameLayout) {
            parent.addView(this, badgeParams);
            return;
        }
        // Otherwise a new FrameLayout takes the target's index and layout params, so the parent
        // places it exactly where the target was. The target then fills it, and the badge is added
        // last so it draws above.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, badgeParams);
    }

    private int dp(int value) {
        // The float result is truncated by the cast, so 4dp at density 1.5 gives 6 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
