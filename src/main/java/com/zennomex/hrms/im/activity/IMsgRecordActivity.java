package com.zennomex.hrms.im.activity;

import android.support.annotation.Nullable;

import com.zennomex.hrms.im.uimessage.UIMessage;

import java.util.ArrayList;

/** The message record view, as MsgRecordActPresenter and MsgListAdapter call it. */
public interface IMsgRecordActivity {
    /** @param direction "before", "after", or null for a first load */
    void onMessageList(ArrayList<UIMessage> uiMessages, @Nullable String direction);

    void onMessageLongClick(int position);
}
