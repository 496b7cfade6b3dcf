/*
 * displayImage turns the path into text with String.valueOf, so a null path becomes "null". Glide
 * loads it centre-cropped, using the banner's context, and shows the placeholder colour while
 * loading and on failure.
 */
package com.zennomex.hrms.view.banner.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennomex.hrms.R;
import com.zennomex.hrms.view.banner.Banner;

/**
 * Loads banner images by URL with Glide, in the banner's context.
 */
public class GlideImageLoader implements ImageLoader {
    private final Banner banner;

    public GlideImageLoader(Banner banner) {
        this.banner = banner;
    }

    @Override
    public void displayImage(Object path, ImageView imageView) {
        Glide.with(banner.getContext())
                .load(String.valueOf(path))
                .placeholder(R.color.view_banner_placeholder)
                .error(R.color.view_banner_placeholder)
                .centerCrop()
                .into(imageView);
    }
}
