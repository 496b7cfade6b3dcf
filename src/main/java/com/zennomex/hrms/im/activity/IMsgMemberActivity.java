package com.zennomex.hrms.im.activity;

import com.zennomex.hrms.im.uimessage.UIMessage;

import java.util.ArrayList;

/** What MsgMemberPresenter reports to the member's message list. */
public interface IMsgMemberActivity {
    void onMessageList(ArrayList<UIMessage> uiMessages, String direction);
}
