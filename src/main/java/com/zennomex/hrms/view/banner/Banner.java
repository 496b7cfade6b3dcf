/*
 * Callers chain setImages, setImageLoader and setOnBannerListener, then call start(), which
 * installs a fresh adapter over the image list, rebuilds the dots and schedules playTask on the
 * main-thread handler. playTask and the touch, attach and detach hooks share the playing flag and
 * the single pending callback. Every post made outside the task first removes the pending one, so
 * only one timer runs. Page changes, whether from a swipe or from playTask, reach selectDot
 * through the page listener, which keeps the highlighted dot in step.
 */
package com.zennomex.hrms.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennomex.hrms.R;
import com.zennomex.hrms.view.banner.listener.OnBannerListener;
import com.zennomex.hrms.view.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An image pager with dots that moves to the next slide every few seconds (wrapping to the
 * first) while it has more than one image. A touch pauses the play until the finger lifts; a tap
 * reports the slide to the {@link OnBannerListener}.
 */
public class Banner extends FrameLayout {
    /**
     * The wait before the first move and between moves, and again after a touch lifts or the view
     * is reattached.
     */
    private static final long DELAY_MILLIS = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Any objects may be stored here; each is handed as is to the ImageLoader. setImages alone
     * does not refresh the pager or the dots, so start() must follow it.
     */
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    /**
     * True only while start() found two or more images and stopAutoPlay has not been called since.
     * Touch and detach pause the timer without clearing this flag.
     */
    private boolean playing;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (playing && count > 1) {
                // Wraps by modulo: with 3 images, item 2 goes to (2+1)%3 = 0, scrolled with
                // animation.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                // The task reschedules itself only after a move, so clearing playing or having
                // fewer than two images ends the chain.
                handler.postDelayed(this, DELAY_MILLIS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        viewPager = (ViewPager) findViewById(R.id.view_banner_pager);
        indicator = (LinearLayout) findViewById(R.id.view_banner_indicator);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the images from the first one and starts playing. */
    public Banner start() {
        viewPager.setAdapter(new BannerAdapter());
        buildDots();
        // The jump is made without animation, and selectDot(0) marks the first dot directly rather
        // than relying on the page listener.
        viewPager.setCurrentItem(0, false);
        selectDot(0);
        startAutoPlay();
        return this;
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(playTask);
    }

    private void startAutoPlay() {
        // Removing first keeps a repeated start() from stacking two timers.
        handler.removeCallbacks(playTask);
        playing = images.size() > 1;
        if (playing) {
            handler.postDelayed(playTask, DELAY_MILLIS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN only cancels the timer; playing stays true, so the lift can restart it.
            handler.removeCallbacks(playTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && playing) {
            handler.removeCallbacks(playTask);
            handler.postDelayed(playTask, DELAY_MILLIS);
        }
        // The event is still passed on, so pager swipes and slide taps keep working.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Play resumes after reattachment only if playing is set; a banner never started, or
        // stopped, stays still.
        if (playing) {
            handler.removeCallbacks(playTask);
            handler.postDelayed(playTask, DELAY_MILLIS);
        }
    }

    /** Play pauses while the banner is off screen and goes on when it comes back. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(playTask);
    }

    private void buildDots() {
        indicator.removeAllViews();
        // One image or none gets no dots, and selectDot then loops over zero children.
        if (images.size() < 2) {
            return;
        }
        // Each dot is 8dp with a 4dp margin on each side, so dot centres are 16dp apart.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.view_banner_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indicator.addView(dot, params);
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Only the dot at position is marked selected; a position past the dot count unmarks
            // them all.
            indicator.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Reads images live. Each page view is made in instantiateItem and removed in destroyItem, so
     * the ViewPager holds only the pages near the current one.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Without a loader, the slide stays an empty ImageView.
            if (imageLoader != null) {
                imageLoader.displayImage(images.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the index captured when the page was made, which is the
                        // image's index in the list.
                        listener.OnBannerClick(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
