/*
 * Rebuilds a library MessageContent from a history record's raw message object, chosen by type id.
 * The object is serialized to JSON with Gson, and the bytes are passed to the byte[] constructor
 * of the class registered for that id. Unregistered ids, or a constructor that cannot be found or
 * fails, yield an UnknownMessage, so the result is never null.
 */
package com.zennomex.hrms.im.uimessage;

import com.google.gson.Gson;

import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class MessageFactory {

    /**
     * Keys are the library object names found in records, such as "RC:TxtMsg".
     */
    private HashMap<String, Class<? extends MessageContent>> types = new HashMap<String, Class<? extends MessageContent>>();

    public MessageFactory() {
        types.put("RC:TxtMsg", TextMessage.class);
        types.put("RC:ImgMsg", ImageMessage.class);
        types.put("RC:VcMsg", VoiceMessage.class);
        types.put("RC:ImgTextMsg", RichContentMessage.class);
        types.put("RC:FileMsg", FileMessage.class);
    }

    public MessageContent getMessageContent(String typeId, Object message) {

        // Serialization runs before the lookup, so it happens even for ids that end up as
        // UnknownMessage.
        String jsonContent = new Gson().toJson(message);//序列化为json字符串
        Class<? extends MessageContent> msgClass = types.get(typeId);

        MessageContent result = null;

        if (msgClass != null) {
            try {
                Constructor<?> cons = msgClass.getConstructor(byte[].class);//参数为byte[]的构造函数

                // getBytes uses the platform default charset; any exception thrown inside the
                // constructor arrives as InvocationTargetException and is caught below.
                result = (MessageContent) cons.newInstance(new Object[]{jsonContent.getBytes()});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Reached with null for an unknown id or any caught reflection failure.
        if (result == null) {
            result = new UnknownMessage();
        }

        return result;
    }
}
