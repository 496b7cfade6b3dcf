package com.zennomex.hrms.im.mymessage;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;

/**
 * JSON of the group-app messages: {"content": the message's text line, "extra": the item's data
 * (activity, notice, questionnaire or vote)}; either may be absent.
 */
final class GrpMessageJson {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Gson GSON = new Gson();

    private GrpMessageJson() {
    }

    /** @throws RuntimeException if the bytes are not a JSON object */
    static JsonObject parse(byte[] data) {
        return new JsonParser().parse(new String(data, UTF_8)).getAsJsonObject();
    }

    /** The "content" text, or null. */
    static String content(JsonObject json) {
        JsonElement content = json.get("content");
        return content == null || content.isJsonNull() ? null : content.getAsString();
    }

    /** The "extra" object as {@code type}, or null if absent. */
    static <T> T extra(JsonObject json, Class<T> type) {
        JsonElement extra = json.get("extra");
        return extra == null || !extra.isJsonObject() ? null : GSON.fromJson(extra, type);
    }

    static byte[] encode(String content, Object extra) {
        JsonObject json = new JsonObject();
        if (content != null) {
            json.addProperty("content", content);
        }
        if (extra != null) {
            json.add("extra", GSON.toJsonTree(extra));
        }
        return json.toString().getBytes(UTF_8);
    }
}
