package com.zennomex.hrms.im.uimessage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the content view of one chat-history row. The view is made by the row's provider and
 * kept while the row is reused for the same provider.
 */
public class MsgRecordContainerView extends FrameLayout {

    private MsgRecordItemProvider provider;
    private View contentView;

    public MsgRecordContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content view for {@code provider}: the one already shown if it came from the same
     * provider, else a new one from provider.newView, replacing the old.
     */
    public View inflate(MsgRecordItemProvider provider) {
        if (contentView != null && this.provider == provider) {
            return contentView;
        }
        removeAllViews();
        this.provider = provider;
        contentView = provider.newView(getContext(), this);
        addView(contentView);
        return contentView;
    }
}
