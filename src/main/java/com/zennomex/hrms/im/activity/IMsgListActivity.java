package com.zennomex.hrms.im.activity;

import com.zennomex.hrms.im.uimessage.UIMessage;

import java.util.ArrayList;

/** What MsgListPresenter reports to the file, image and link lists. */
public interface IMsgListActivity {
    void onMessageList(ArrayList<UIMessage> uiMessages, String direction);

    void onSearchList(ArrayList<UIMessage> uiMessages, String keyword);
}
