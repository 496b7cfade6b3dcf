// Stand-in for the RongCloud IM kit (io.rong.imlib), written from this app's calls: the send callback (message stored, sent, failed).
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        /** The message is stored in its conversation and has its id. */
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
