/*
 * Keeps one inflated row and caches its child views by id, for CommonAdapter. get inflates a new
 * row when the list has nothing to recycle, and otherwise returns the holder stored in the
 * recycled view's tag. The setters look up each child once through the cache and return this, so
 * calls can be chained.
 */
package com.zennomex.hrms.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.hrms.utils.ImageLoadUtils;

/**
 * Holds one row of a CommonAdapter: the row view (kept in its tag for reuse) and the child views
 * already looked up.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // This tag is how get finds the holder again when the list hands the view back.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A recycled view returns its own holder, whatever layoutId is passed on this call.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // Found views are cached per holder, so each id is normally searched only once per
            // row.
            mViews.put(viewId, view);
        }
        // The cast is unchecked: the caller's target type decides, and a wrong type fails with
        // ClassCastException where the result is assigned.
        return (V) view;
    }

    public ViewHolder setTextView(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * Behaves the same as setTextView; spans in text are kept because setText takes a
     * CharSequence.
     */
    public ViewHolder setTextViewSpanned(int viewId, CharSequence text) {
        return setTextView(viewId, text);
    }

    public ViewHolder setViewVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /** Loads the image at url cut to a circle; placeholderRes stands while loading or without url. */
    public ViewHolder setRoundImage(int viewId, String url, int placeholderRes) {
        ImageView imageView = getView(viewId);
        ImageLoadUtils.loadCircleImage(url, imageView, placeholderRes);
        return this;
    }
}
