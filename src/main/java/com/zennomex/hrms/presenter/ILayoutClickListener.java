package com.zennomex.hrms.presenter;

/**
 * Taps on the cards of ChannelMessageRecyclerAdapter, by position.
 */
public interface ILayoutClickListener {
    void clickItem(int position);

    void longClickItem(int position);
}
