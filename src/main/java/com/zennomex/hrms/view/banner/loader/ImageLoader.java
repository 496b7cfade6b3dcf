package com.zennomex.hrms.view.banner.loader;

import android.widget.ImageView;

/**
 * Puts one banner image (as given to Banner.setImages) into a slide's ImageView.
 */
public interface ImageLoader {
    void displayImage(Object path, ImageView imageView);
}
