/*
 * Contract for one kind of history row: newView builds the view, bindView fills it with a record,
 * and onItemClick handles a tap.
 */
package com.zennomex.hrms.im.uimessage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface MsgRecordItemProvider<T> {

    public View newView(Context context, ViewGroup group);

    public void bindView(View v, int index, T data);

    void onItemClick(View view, int position, T message);
}
