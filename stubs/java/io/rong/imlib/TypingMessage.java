// Stand-in for the RongCloud IM kit (io.rong.imlib), written from this app's calls: holder of TypingStatus, one user's "is typing" state in a conversation.
package io.rong.imlib;

public final class TypingMessage {

    private TypingMessage() {
    }

    public static class TypingStatus {
        private final String userId;
        private final String typingContentType;
        private final long sentTime;

        public TypingStatus(String userId, String typingContentType, long sentTime) {
            this.userId = userId;
            this.typingContentType = typingContentType;
            this.sentTime = sentTime;
        }

        public String getUserId() {
            return userId;
        }

        /** Object name of what is being typed: "RC:TxtMsg" for text, "RC:VcMsg" for voice. */
        public String getTypingContentType() {
            return typingContentType;
        }

        public long getSentTime() {
            return sentTime;
        }
    }
}
