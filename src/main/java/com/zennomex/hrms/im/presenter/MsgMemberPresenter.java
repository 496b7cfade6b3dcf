/*
 * Fetches pages of a conversation's message history for a given member and delivers them to an
 * IMsgMemberActivity. The constructor fixes the target, the channel type and the token. getMoreMsg
 * posts one request, and its callback parses the rows into UIMessage objects with decoded content,
 * passing them on only while setDestory has not set the flag to true.
 */
package com.zennomex.hrms.im.presenter;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.IMsgMemberActivity;
import com.zennomex.hrms.im.uimessage.MessageFactory;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.im.uimessage.UIMessageBiz;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgMemberPresenter {

    private String targetId;
    private UIMessageBiz uiMessageBiz;
    private IMsgMemberActivity iMsgMemberActivity;
    private MessageFactory messageFactory;
    private int conversationType;
    private boolean destory = false;
    private String token;
    /**
     * Page size of 20 sent with every request from this presenter.
     */
    private static final int PAGE_SIZE = 20;
    private String channelType;

    public MsgMemberPresenter(IMsgMemberActivity iMsgMemberActivity, String targetId, int conversationType) {
        this.iMsgMemberActivity = iMsgMemberActivity;
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.token = SharedPreferenceUtils.getToken();
        messageFactory = new MessageFactory();
        uiMessageBiz = new UIMessageBiz();
        // Any conversation type other than the Rong GROUP value is sent as PERSON.
        if (this.conversationType == Conversation.ConversationType.GROUP.getValue()) {
            channelType = "GROUP";
        } else {
            channelType = "PERSON";
        }
    }

    /**
     * messageId and direction place the page relative to a known message, and memberId is sent
     * with them. The rows keep the order from uiMessageBiz and get no year headers. direction is
     * final because both callbacks read it after this method returns.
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
            // Of the presenters here, only this request sends topNewest.
            jsonObject.put("topNewest", "Y");
            jsonObject.put("updatedVersion", "Y");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_MESSAGE_RECORDS, "POST", token, jsonObject.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    // A failure still reaches the view as an empty page tagged with the requested
                    // direction, so a failed load ends with a result rather than silence.
                    if (!destory) {
                        iMsgMemberActivity.onMessageList(new ArrayList<UIMessage>(), direction);
                    }
                }

                @Override
                public void onResponse(String response) {
                    ArrayList<UIMessage> uiMessages = uiMessageBiz.getMessageList(response);
                    for (UIMessage uiMessage : uiMessages) {
                        uiMessage.setMessageContent(messageFactory.getMessageContent(uiMessage.getObjectName(), uiMessage.getJsonContent()));
                    }
                    if (!destory) {
                        iMsgMemberActivity.onMessageList(uiMessages, direction);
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
