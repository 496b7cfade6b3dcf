/*
 * Loads message history for a message record view: the page for a given message id, further pages
 * in a requested direction, and the messages of one date. The results go to an IMsgRecordActivity
 * as UIMessage objects. Each method builds a JSON body from the target id, the channel type set in
 * the constructor and the cached token, posts it asynchronously, and parses the response through
 * UIMessageBiz and MessageFactory. Callbacks reach the view only while setDestory has not set the
 * flag to true.
 */
package com.zennomex.hrms.im.presenter;

import android.support.annotation.Nullable;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.IMsgRecordActivity;
import com.zennomex.hrms.im.uimessage.MessageFactory;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.im.uimessage.UIMessageBiz;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgRecordActPresenter {

    private String targetId;
    private UIMessageBiz uiMessageBiz;
    private IMsgRecordActivity iMsgRecordActivity;
    private MessageFactory messageFactory;
    private int conversationType;
    private boolean destory = false;
    private String token;
    private String channelType;

    private static final String TAG = "MsgRecordActPresenter";
    /**
     * Pages of 5 rows, the smallest of these presenters; every request here uses this size.
     */
    private static final int PAGE_SIZE = 5;


    public MsgRecordActPresenter(IMsgRecordActivity iMsgRecordActivity, String targetId, int conversationType) {
        this.iMsgRecordActivity = iMsgRecordActivity;
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.token = SharedPreferenceUtils.getToken();
        messageFactory = new MessageFactory();
        uiMessageBiz = new UIMessageBiz();
        // Only the Rong GROUP value maps to GROUP; all other types are sent as PERSON.
        if (this.conversationType == Conversation.ConversationType.GROUP.getValue()) {
            channelType = "GROUP";
        } else {
            channelType = "PERSON";
        }
    }

    /**
     * Posts the message id to URL_POST_JUMP_MESSAGE_ENVIROMENT with no type or direction. The
     * parsed rows go to the view with a null direction, the same way searchByDate reports its
     * result.
     */
    public void getMsgEnvironment(String msgId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageSize", PAGE_SIZE);
            jsonObject.put("groupOrUserId", targetId);
            jsonObject.put("channelType", channelType);
            // A null msgId is dropped from the body, since JSONObject.put with a null value
            // removes the key.
            jsonObject.put("messageId", msgId);
            jsonObject.put("updatedVersion", "Y");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_JUMP_MESSAGE_ENVIROMENT, "POST", token, jsonObject.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    // A failure yields an empty list, so the view's pending load can finish.
                    if (!destory) {
                        iMsgRecordActivity.onMessageList(new ArrayList<UIMessage>(), null);
                    }
                }

                @Override
                public void onResponse(String response) {
                    ArrayList<UIMessage> uiMessages = uiMessageBiz.getMessageList(response);
                    for (UIMessage uiMessage : uiMessages) {
                        // Every row gets its content built by MessageFactory from its object name
                        // and JSON content before the view sees it.
                        uiMessage.setMessageContent(messageFactory.getMessageContent(uiMessage.getObjectName(), uiMessage.getJsonContent()));
                    }
                    if (!destory) {
                        iMsgRecordActivity.onMessageList(uiMessages, null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as the history page call, plus memberId, with pages of 5. direction is final
     * because both callbacks read it after this method returns, and each hands it back to the
     * view.
     */
    public void getMoreMsg(String messageId, final String direction, String type, String memberId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageSize", PAGE_SIZE);
            jsonObject.put("type", type);
            jsonObject.put("groupOrUserId", targetId);
            jsonObject.put("channelType", channelType);
            jsonObject.put("messageId", messageId);
            jsonObject.put("direction", direction);
            jsonObject.put("memberId", memberId);
            jsonObject.put("updatedVersion", "Y");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_MESSAGE_RECORDS, "POST", token, jsonObject.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    if (!destory) {
                        iMsgRecordActivity.onMessageList(new ArrayList<UIMessage>(), direction);
                    }
                }

                @Override
                public void onResponse(String response) {
                    ArrayList<UIMessage> uiMessages = uiMessageBiz.getMessageList(response);
                    for (UIMessage uiMessage : uiMessages) {
                        uiMessage.setMessageContent(messageFactory.getMessageContent(uiMessage.getObjectName(), uiMessage.getJsonContent()));
                    }
                    if (!destory) {
                        iMsgRecordActivity.onMessageList(uiMessages, direction);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the keyword with an optional date, message id and direction; any that are null are
     * left out of the body. type is always "all".
     */
    public void search(String key, @Nullable String dateTime,
                       @Nullable String messageId, @Nullable String direction) {
        JSONObject object = new JSONObject();
        try {
            object.put("pageSize", PAGE_SIZE);
            object.put("type", "all");
            object.put("groupOrUserId", targetId);
            object.put("channelType", channelType);
            object.put("dateTime", dateTime);
            object.put("messageId", messageId);
            object.put("direction", direction);
            object.put("key", key);
            object.put("updatedVersion", "Y");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_SEARCH_MESSAGE_RECORDS, "POST", token, object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    // The response is only written to the log under TAG; it is not parsed or
                    // passed to the view.
                    LogUtils.e(TAG, response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts dateTime to the day-records endpoint and delivers the parsed rows with a null
     * direction. A failure delivers an empty list.
     */
    public void searchByDate(String dateTime) {
        // The catch below takes any Exception, so a failure while building the request or starting
        // the post is printed rather than thrown to the caller.
        try {
            JSONObject object = new JSONObject();
            object.put("pageSize", PAGE_SIZE);
            object.put("type", "all");
            object.put("groupOrUserId", targetId);
            object.put("channelType", channelType);
            object.put("dateTime", dateTime);
            object.put("updatedVersion", "Y");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_DAY_MESSAGE_RECORDS, "POST", token, object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    if (!destory) {
                        iMsgRecordActivity.onMessageList(new ArrayList<UIMessage>(), null);
                    }
                }

                @Override
                public void onResponse(String response) {
                    ArrayList<UIMessage> uiMessages = uiMessageBiz.getMessageList(response);
                    for (UIMessage uiMessage : uiMessages) {
                        uiMessage.setMessageContent(messageFactory.getMessageContent(uiMessage.getObjectName(), uiMessage.getJsonContent()));
                    }
                    if (!destory) {
                        iMsgRecordActivity.onMessageList(uiMessages, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDestory(boolean destory) {
        this.destory = destory;
    }
}
