package com.zennomex.hrms.im.receiver;

import android.content.Context;
import android.content.Intent;

import com.zennomex.hrms.utils.Utils;
import com.zennomex.message.receiver.BradgeUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Received IM messages: once the last of a batch has arrived, the messages page is told to reload
 * (broadcast "updateMessage" with TYPE = the conversation type's name) and the launcher badge is
 * set to the total unread count. The kit's own handling goes on (returns false).
 */
public class RongMessageListener implements RongIM.OnReceiveMessageListener {

    @Override
    public boolean onReceived(Message message, int left) {
        if (left > 0) {
            return false;
        }
        final Context context = Utils.getContext();
        Intent intent = new Intent("updateMessage");
        intent.putExtra("TYPE", message.getConversationType().getName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                BradgeUtil.setCount(context, count);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        return false;
    }
}
