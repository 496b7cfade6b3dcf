package com.zennomex.hrms.im.uimessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

/**
 * Content of a type the app cannot decode. It keeps the bytes it was built from, so it encodes
 * (and parcels) back to them.
 */
@MessageTag(value = "HRMS:UnknownMsg", flag = MessageTag.NONE)
public class UnknownMessage extends MessageContent {

    private final byte[] data;

    public UnknownMessage() {
        data = "{}".getBytes(Charset.forName("UTF-8"));
    }

    public UnknownMessage(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] encode() {
        return data;
    }
}
