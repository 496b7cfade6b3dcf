/*
 * Both loaders share the same empty-url path: cancel any pending Glide request on the view, then
 * set the placeholder directly. Non-empty urls go through Glide, which uses the placeholder both
 * while loading and on error.
 */
package com.zennomex.hrms.utils;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Loads network images into ImageViews with Glide. An empty url shows the placeholder; the
 * placeholder also stands while loading and when the load fails.
 */
public class ImageLoadUtils {

    public static void loadImage(String url, ImageView imageView, int placeholderRes) {
        if (StringUtils.isEmpty(url)) {
            // Clearing comes first so that an earlier request for this view, for example a
            // recycled list row, cannot finish later and overwrite the placeholder.
            Glide.clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView);
    }

    /** Same, with the loaded image cut to a circle. */
    public static void loadCircleImage(String url, final ImageView imageView, int placeholderRes) {
        if (StringUtils.isEmpty(url)) {
            Glide.clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // setCircular draws a circle over the bitmap's shorter side. The
                        // placeholder and error drawables do not pass through setResource, so they
                        // are shown uncut.
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(
                                imageView.getResources(), resource);
                        circle.setCircular(true);
                        imageView.setImageDrawable(circle);
                    }
                });
    }
}
