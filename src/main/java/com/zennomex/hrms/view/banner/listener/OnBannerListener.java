package com.zennomex.hrms.view.banner.listener;

/**
 * Hears taps on a banner slide.
 */
public interface OnBannerListener {
    /** @param position index of the tapped slide in the list given to setImages */
    void OnBannerClick(int position);
}
