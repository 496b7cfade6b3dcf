// Stand-in for the RongCloud IM kit (io.rong.imlib), written from this app's calls: holder of TypingStatus, one user's "is typing" state in a conversation.
package io.rong.imlib;

public final class TypingMessage {

    private TypingMessage() {
    }

    public static class TypingStatus {
        private final String typingContentType;

        TypingStatus(String typingContentType) {
            this.typingContentType = typingContentType;
        }

        /** Object name of what is being typed: "RC:TxtMsg" for text, "RC:VcMsg" for voice. */
        public String getTypingContentType() {
            return typingContentType;
        }
    }
}
