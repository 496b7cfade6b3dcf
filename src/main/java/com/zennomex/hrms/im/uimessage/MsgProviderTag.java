/*
 * Maps each supported content class to the provider that draws it, with one shared
 * UnknownMsgItemProvider for everything else. The lookup matches the exact class, so a subclass of
 * a registered type gets the unknown provider. Each instance creates its own set of providers.
 */
package com.zennomex.hrms.im.uimessage;

import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;

public class MsgProviderTag {

    private HashMap<Class<? extends MessageContent>, MsgRecordItemProvider> providers =
            new HashMap<Class<? extends MessageContent>, MsgRecordItemProvider>();

    private UnknownMsgItemProvider unknownMsgItemProvider = new UnknownMsgItemProvider();

    public MsgProviderTag() {
        providers.put(TextMessage.class, new TextMsgItemProvider());
        providers.put(ImageMessage.class, new ImgMsgItemProvider());
        providers.put(RichContentMessage.class, new ImgTextItemProvider());
        providers.put(VoiceMessage.class, new VoiceMsgItemProvider());
        providers.put(FileMessage.class, new FileMsgItemProvider());
    }

    /**
     * A null class finds no entry in the HashMap and also gets the unknown provider.
     */
    public MsgRecordItemProvider getProvider(Class<? extends MessageContent> messageClass) {
        MsgRecordItemProvider result = providers.get(messageClass);
        if (result == null) {
            result = unknownMsgItemProvider;
        }
        return result;
    }
}
