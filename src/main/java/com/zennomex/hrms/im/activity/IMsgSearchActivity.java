package com.zennomex.hrms.im.activity;

import com.zennomex.hrms.im.uimessage.UIMessage;

import java.util.ArrayList;

/** The message search view, as MsgSearchActPresenter calls it. */
public interface IMsgSearchActivity {
    void showProgressBar(boolean show);

    void onMessageList(ArrayList<UIMessage> uiMessages, String key);

    /** Days ("yyyy-MM-dd") with records. */
    void onDates(ArrayList<String> dates);
}
