/*
 * Backs a message search view with two requests: a keyword search over a conversation's history,
 * and a list of dates within the last 180 days that have messages. search shows the view's
 * progress bar before posting and hides it in both callbacks. getHasMsgDate reduces the server's
 * per-date rows to the dates flagged as having records and adds today. As in the other presenters,
 * the token is read once in the constructor, and callbacks reach the view only while setDestory
 * has not set the flag to true.
 */
package com.zennomex.hrms.im.presenter;

import android.support.annotation.Nullable;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.im.activity.IMsgSearchActivity;
import com.zennomex.hrms.im.uimessage.MessageFactory;
import com.zennomex.hrms.im.uimessage.UIMessage;
import com.zennomex.hrms.im.uimessage.UIMessageBiz;
import com.zennomex.hrms.utils.SharedPreferenceUtils;

import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSearchActPresenter {
    private String targetId;
    private UIMessageBiz uiMessageBiz;
    private IMsgSearchActivity iMsgSearchActivity;
    private MessageFactory messageFactory;
    private int conversationType;
    private boolean destory = false;
    private String token;
    private String channelType;
    /**
     * 20 rows per search page.
     */
    private static final int pageSize = 20;
    private static final String TAG = "MsgSearchActPresenter";

    public MsgSearchActPresenter(IMsgSearchActivity iMsgSearchActivity, String targetId, int conversationType) {
        this.iMsgSearchActivity = iMsgSearchActivity;
        this.targetId = targetId;
        messageFactory = new MessageFactory();
        this.conversationType = conversationType;
        this.token = SharedPreferenceUtils.getToken();
        uiMessageBiz = new UIMessageBiz();
        if (this.conversationType == Conversation.ConversationType.GROUP.getValue()) {
            channelType = "GROUP";
        } else {
            channelType = "PERSON";
        }
    }

    public void setDestory(boolean destory) {
        this.destory = destory;
    }

    /**
     * type is fixed to "all". A null dateTime, messageId or direction is left out of the body,
     * since JSONObject.put with a null value removes the key.
     */
    public void search(String key, @Nullable String dateTime,
                       @Nullable String messageId, @Nullable String direction) {
        JSONObject object = new JSONObject();
        try {
            object.put("pageSize", pageSize);
            object.put("type", "all");
            object.put("groupOrUserId", targetId);
            object.put("channelType", channelType);
            object.put("dateTime", dateTime);
            object.put("messageId", messageId);
            object.put("direction", direction);
            object.put("key", key);
            object.put("updatedVersion", "Y");
            // The bar is shown before posting and hidden by whichever callback runs.
            if (!destory) {
                iMsgSearchActivity.showProgressBar(true);
            }
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_SEARCH_MESSAGE_RECORDS, "POST", token, object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    // On failure only the bar is hidden; the view receives no list.
                    if (!destory) {
                        iMsgSearchActivity.showProgressBar(false);
                    }
                }

                @Override
                public void onResponse(String response) {
                    ArrayList<UIMessage> uiMessages = uiMessageBiz.getMessageList(response);
                    for (UIMessage uiMessage : uiMessages) {
                        uiMessage.setMessageContent(messageFactory.getMessageContent(uiMessage.getObjectName(), uiMessage.getJsonContent()));
                    }
                    if (!destory) {
                        // The bar is hidden before the list is delivered, and key is passed back
                        // with the results.
                        iMsgSearchActivity.showProgressBar(false);
                        iMsgSearchActivity.onMessageList(uiMessages, key);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks which days between 180 days ago and today have records, and passes them to the view's
     * onDates.
     */
    public void getHasMsgDate() {
        final JSONObject object = new JSONObject();
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            // Both ends are formatted as yyyy-MM-dd in the device's default time zone. endDate is
            // final so the success callback can append it.
            final String endDate = df.format(new Date(System.currentTimeMillis()));// new Date()为获取当前系统时间
            // 15552000000 ms is 180 × 86,400,000 ms, that is, 180 days of 24 hours.
            String startDate = df.format(new Date(System.currentTimeMillis() - 15552000000l));// 180天前
            object.put("startDate", startDate);
            object.put("endDate", endDate);
            object.put("channelType", channelType);
            object.put("groupOrUserId", targetId);
            object.put("type", "all");
            object.put("updatedVersion", "Y");
            HttpInfoBean httpInfoBean = new HttpInfoBean(Constants.URL_POST_HAS_MESSAGES, "POST", token, object.toString());
            OkHttpClientManager.postAsyn(httpInfoBean, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Call call, Exception e) {
                    // A failure gives the view an empty list, without today's date.
                    ArrayList<String> dates = new ArrayList<>();
                    if (!destory) {
                        iMsgSearchActivity.onDates(dates);
                    }
                }

                @Override
                public void onResponse(String response) {
                    ArrayList<String> dates = doHasMsgResponse(response);
                    // Today is appended after parsing, so a successful reply always lists it,
                    // twice if a row also marks today as having records.
                    dates.add(endDate);
                    if (!destory) {
                        iMsgSearchActivity.onDates(dates);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the date of each row whose hasRecords is "Y", in row order. Any JSONException, such
     * as a missing rows array or key, stops the loop and returns the dates gathered so far.
     */
    private ArrayList<String> doHasMsgResponse(String response) {
        ArrayList<String> dates = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            JSONArray rowsArray = object.getJSONArray("rows");
            for (int i = 0; i < rowsArray.length(); i++) {
                JSONObject date = rowsArray.getJSONObject(i);
                if ("Y".equals(date.getString("hasRecords"))) {
                    dates.add(date.getString("date"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dates;
    }
}
