/*
 * Loads a conversation's stored message history and keyword search results from the server for a
 * message list view, and inserts a year header row before each new year in the results. Each
 * public call builds a JSON body from the target id, the channel type fixed in the constructor and
 * the cached token, then posts it asynchronously. Its callback turns the response into UIMessage
 * objects with parsed content and hands them to the IMsgListActivity. Callbacks can run after the
 * view is gone, and they deliver only while setDestory has not set the flag to true.
 */
package com.zennomex.hrms.im.presenter;

import android.support.annotation.Nullable;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.IMsgListActivity;
import com.zennomex.hrms.im.uimessage.MessageFactory;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.im.uimessage.UIMessageBiz;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgListPresenter {

    /**
     * Page size of 50 sent with every request from this presenter, larger than in the other
     * presenters.
     */
    private static final int pageSize = 50;
    private String targetId;
    private UIMessageBiz uiMessageBiz;
    private IMsgListActivity iMsgListActivity;
    private MessageFactory messageFactory;
    private int conversationType;
    /**
     * Set through setDestory; once true, finished requests drop their results instead of calling
     * the view.
     */
    private boolean destory = false;
    /**
     * Read once at construction, so a token stored later is not seen by this instance.
     */
    private String token;
    private String channelType;

    public MsgListPresenter(IMsgListActivity iMsgListActivity, String targetId, int conversationType) {
        this.iMsgListActivity = iMsgListActivity;
        this.targetId = targetId;
        messageFactory = new MessageFactory();
        this.conversationType = conversationType;
        this.token = SharedPreferenceUtils.getToken();
        uiMessageBiz = new UIMessageBiz();
        // Only the Rong GROUP value maps to GROUP; every other conversation type, such as a
        // private chat, is sent as PERSON.
        if (this.conversationType == Conversation.ConversationType.GROUP.getValue()) {
            channelType = "GROUP";
        } else {
            channelType = "PERSON";
        }
    }

    /**
     * Requests one page of history relative to messageId in the given direction. year seeds the
     * header pass: when it equals the first message's year, no header is put before that message.
     */
    public void getMsgList(String type, @Nullable String messageId,
                           @Nullable String direction, @Nullable String year) {
        JSONObject object = new JSONObject();
        try {
            object.put("pageSize", pageSize);
            object.put("type", type);
            object.put("groupOrUserId", targetId);
            object.put("channelType", channelType);
            // JSONObject.put with a null value removes the key, so a null messageId or direction
            // is left out of the body.
            object.put("messageId", messageId);
            object.put("direction", direction);
            object.put("updatedVersion", "Y");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_MESSAGE_RECORDS, "POST", token, object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    ArrayList<UIMessage> uiMessages = uiMessageBiz.getMessageList(response);
                    for (UIMessage uiMessage : uiMessages) {
                        uiMessage.setMessageContent(messageFactory.getMessageContent(uiMessage.getObjectName(), uiMessage.getJsonContent()));
                    }
                    // Headers are placed according to the reversed order, which is also the order
                    // handed to the view.
                    Collections.reverse(uiMessages);
                    String currentYear = year;
                    for (int i = 0; i < uiMessages.size(); i++) {
                        UIMessage uiMessage = uiMessages.get(i);
                        // A header inserted at i pushes the message to i+1, where the next pass
                        // finds the same year and adds nothing. Example: year "2022" and messages
                        // dated 2022-12-30 then 2023-01-02 give [2022 message, 2023 header, 2023
                        // message]; with year null, a 2022 header also goes first. getDateTime
                        // must have at least four characters, or substring throws inside the
                        // callback.
                        if (currentYear == null || !currentYear.equals(uiMessage.getDateTime().substring(0, 4))) {
                            currentYear = uiMessage.getDateTime().substring(0, 4);
                            // Header rows are marked by the messageId "YEAR" and carry the year
                            // followed by 年 as their dateTime.
                            UIMessage header = new UIMessage();
                            header.setMessageId("YEAR");
                            header.setDateTime(currentYear + "年");
                            uiMessages.add(i, header);
                        }
                    }
                    if (!destory) {
                        iMsgListActivity.onMessageList(uiMessages, direction);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void search(String key, String type) {
        JSONObject object = new JSONObject();
        try {
            object.put("pageSize", pageSize);
            object.put("type", type);
            object.put("groupOrUserId", targetId);
            object.put("channelType", channelType);
            object.put("key", key);
            object.put("updatedVersion", "Y");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_SEARCH_MESSAGE_RECORDS, "POST", token, object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    ArrayList<UIMessage> uiMessages = uiMessageBiz.getMessageList(response);
                    for (UIMessage uiMessage : uiMessages) {
                        uiMessage.setMessageContent(messageFactory.getMessageContent(uiMessage.getObjectName(), uiMessage.getJsonContent()));
                    }
                    // Search starts with no year, so a non-empty result always opens with a
                    // header. Its rows keep the order from uiMessageBiz and are not reversed.
                    String currentYear = null;
                    for (int i = 0; i < uiMessages.size(); i++) {
                        UIMessage uiMessage = uiMessages.get(i);
                        if (currentYear == null || !currentYear.equals(uiMessage.getDateTime().substring(0, 4))) {
                            currentYear = uiMessage.getDateTime().substring(0, 4);
                            UIMessage header = new UIMessage();
                            header.setMessageId("YEAR");
                            header.setDateTime(currentYear + "年");
                            uiMessages.add(i, header);
                        }
                    }
                    if (!destory) {
                        iMsgListActivity.onSearchList(uiMessages, key);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDestory(boolean destory) {
        this.destory = destory;
    }
}
