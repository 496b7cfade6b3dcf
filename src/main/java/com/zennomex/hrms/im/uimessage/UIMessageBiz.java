/*
 * Parses a chat-history reply into UIMessage records by reading the "rows" array of the top-level
 * JSON object with Gson, and never returns null.
 */
package com.zennomex.hrms.im.uimessage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UIMessageBiz {

    public ArrayList<UIMessage> getMessageList(String jsonStr) {

        ArrayList<UIMessage> rongMessagelist = new ArrayList<UIMessage>();
        try {
            Type tempType = new TypeToken<ArrayList<UIMessage>>() {
            }.getType();

            JsonParser parser = new JsonParser();
            // Malformed JSON, a top level that is not an object, or a "rows" value that is not an
            // array throws, and the catch turns that into an empty list.
            JsonElement el = parser.parse(jsonStr);
            JsonObject jsonData = el.getAsJsonObject();

            //json数据用rows过滤
            JsonArray jsonArray = jsonData.getAsJsonArray("rows");
            // Example: {"rows":[{...},{...}]} yields two records.
            rongMessagelist = new Gson().fromJson(jsonArray, tempType);//json格式的聊天记录转换为java对象

        } catch (Exception e) {
            rongMessagelist = new ArrayList<UIMessage>();

        }

        // A reply without "rows" (an error shape) gives null from Gson: no records either.
        return rongMessagelist == null ? new ArrayList<UIMessage>() : rongMessagelist;
    }
}
