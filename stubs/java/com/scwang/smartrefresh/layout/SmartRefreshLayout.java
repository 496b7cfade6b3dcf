// Stand-in for the SmartRefreshLayout pull-to-refresh library 1.0.x (com.scwang.smartrefresh.layout), written from this app's calls: a layout around one content view; pulling down at the top past the header's height refreshes, pulling up at the bottom (or scrolling to the end, if auto load-more is on) loads more.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** Content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    /** How far past the threshold the content may be pulled, as a multiple of it. */
    private static final float MAX_DRAG = 2.5f;
    private static final int ANIMATION_MILLIS = 250;

    private final int touchSlop;
    private final int defaultHeight;

    private View content;
    private RefreshHeader header;
    private Indicator footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private int[] primaryColors;

    /** Offset of the content: above 0 pulled down (header shows), below 0 pulled up (footer shows). */
    private int spinner;
    private ValueAnimator animator;
    private float downY;
    /** 1 while dragging down, -1 while dragging up, 0 otherwise. */
    private int dragDirection;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (enableLoadmore && enableAutoLoadmore && !refreshing && !loading && dragDirection == 0
                    && content != null && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                startLoadmore();
            }
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureParts();
    }

    /** The first child that is neither header nor footer is the content; default header and footer are added. */
    private void ensureParts() {
        // Whatever child comes first becomes the content here. The library instead recognizes
        // header and footer views placed among the children in XML, so a layout that puts a header
        // child first would get that header as its content in this stub.
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if ((header == null || child != header.getView()) && child != footer) {
                    content = child;
                    break;
                }
            }
        }
        if (header == null) {
            // The default header and footer here are one line of text, built below as Indicator.
            // The library's defaults are its own animated header and footer classes.
            setRefreshHeader(new Indicator(getContext(), "下拉刷新", "释放立即刷新", "正在刷新...", "刷新完成", "刷新失败"));
        }
        if (footer == null) {
            footer = new Indicator(getContext(), "上拉加载更多", "释放立即加载", "正在加载...", "加载完成", "加载失败");
            if (primaryColors != null) {
                footer.setPrimaryColors(primaryColors);
            }
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        View view = newHeader.getView();
        LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addView(view, 0, params);
        if (primaryColors != null) {
            newHeader.setPrimaryColors(primaryColors);
        }
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        primaryColors = colors;
        if (header != null) {
            header.setPrimaryColors(colors);
        }
        if (footer != null) {
            footer.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        return this;
    }

    @Override
    public boolean isEnableLoadmore() {
        return enableLoadmore;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The header shows its done text and the content springs back at once here. The library
        // delays the finish, so the header stays in view for a moment before the content returns.
        if (refreshing) {
            refreshing = false;
            header.onRefreshFinish(this, true);
            animateSpinner(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        return finishLoadmore(true);
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        // Like finishRefresh, this springs back at once. The library delays it so the footer can
        // show its finished state for a moment.
        if (loading) {
            loading = false;
            footer.onRefreshFinish(this, success);
            animateSpinner(0);
        }
        return this;
    }

    private void startRefresh() {
        refreshing = true;
        int height = headerHeight();
        animateSpinner(height);
        header.onRefreshStart(this, height);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            // With no listener, the refresh ends at once in this stub, so the header barely shows.
            // The library instead lets a refresh with no listener run and finishes it by itself
            // after a delay.
            finishRefresh();
        }
    }

    private void startLoadmore() {
        loading = true;
        int height = footerHeight();
        animateSpinner(-height);
        footer.onRefreshStart(this, height);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        } else {
            // As with refresh, a load-more with no listener ends at once here, while the library
            // finishes it by itself after a delay.
            finishLoadmore();
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragDirection != 0 || startDragIfNeeded(ev.getY());
            default:
                dragDirection = 0;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return enableRefresh || enableLoadmore;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0 && !startDragIfNeeded(ev.getY())) {
                    return true;
                }
                int offset = (int) ((ev.getY() - downY) * DRAG_RATE);
                if (dragDirection > 0) {
                    moveSpinner(Math.max(0, Math.min(offset, (int) (headerHeight() * MAX_DRAG))));
                } else {
                    moveSpinner(Math.min(0, Math.max(offset, -(int) (footerHeight() * MAX_DRAG))));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    dragDirection = 0;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /** A drag starts past the touch slop: down when the content is at its top, up when at its end. */
    private boolean startDragIfNeeded(float y) {
        if (refreshing || loading || content == null) {
            return false;
        }
        float dy = y - downY;
        if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
            dragDirection = 1;
            downY += touchSlop;
        } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            dragDirection = -1;
            downY -= touchSlop;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        return true;
    }

    private void release() {
        if (spinner >= headerHeight() && enableRefresh) {
            startRefresh();
        } else if (-spinner >= footerHeight() && enableLoadmore) {
            startLoadmore();
        } else {
            animateSpinner(0);
        }
    }

    // ---- offset ----

    private void animateSpinner(int target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (spinner == target) {
            moveSpinner(target);
            return;
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void moveSpinner(int value) {
        spinner = value;
        applySpinner();
        if (header != null && value >= 0) {
            int height = headerHeight();
            header.onPulling(value / (float) height, value, height);
        }
        if (footer != null && value <= 0) {
            int height = footerHeight();
            footer.onPulling(-value / (float) height, -value, height);
        }
    }

    private void applySpinner() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(spinner);
        }
    }

    private int headerHeight() {
        int height = header == null ? 0 : header.getView().getMeasuredHeight();
        return height > 0 ? height : defaultHeight;
    }

    private int footerHeight() {
        int height = footer == null ? 0 : footer.getMeasuredHeight();
        return height > 0 ? height : defaultHeight;
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (content == null || footer == null) {
            ensureParts();
        }
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
            int childHeight;
            if (child == content) {
                childHeight = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else {
                LayoutParams params = child.getLayoutParams();
                childHeight = params != null && params.height >= 0
                        ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.layout(left, top, right, bottom);
            } else if (child == footer) {
                child.layout(left, bottom, right, bottom + child.getMeasuredHeight());
            } else {
                // the header, hidden above the content until it is pulled down
                child.layout(left, top - child.getMeasuredHeight(), right, top);
            }
        }
        applySpinner();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    /** The default header and the footer: one line of text that follows the state. */
    private static class Indicator extends TextView implements RefreshHeader {

        private final String pullText;
        private final String releaseText;
        private final String busyText;
        private final String doneText;
        private final String failedText;
        private boolean busy;
        /** Keeps the done or failed text while the content springs back. */
        private boolean finished;

        Indicator(Context context, String pullText, String releaseText, String busyText,
                  String doneText, String failedText) {
            super(context);
            this.pullText = pullText;
            this.releaseText = releaseText;
            this.busyText = busyText;
            this.doneText = doneText;
            this.failedText = failedText;
            setGravity(Gravity.CENTER);
            setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics()));
            setText(pullText);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void setPrimaryColors(int... colors) {
            if (colors.length > 0) {
                setBackgroundColor(colors[0]);
                setTextColor(colors.length > 1 ? colors[1] : Color.WHITE);
            }
        }

        @Override
        public void onPulling(float percent, int offset, int headerHeight) {
            if (offset == 0) {
                finished = false;
            }
            if (!busy && !finished) {
                setText(percent >= 1 ? releaseText : pullText);
            }
        }

        @Override
        public void onRefreshStart(RefreshLayout layout, int headerHeight) {
            busy = true;
            setText(busyText);
        }

        @Override
        public void onRefreshFinish(RefreshLayout layout, boolean success) {
            busy = false;
            finished = true;
            setText(success ? doneText : failedText);
        }
    }
}
