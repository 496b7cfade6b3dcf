// Stand-in for the RongCloud IM kit (io.rong.message), written from this app's calls: location message "RC:LBSMsg", JSON {"latitude", "longitude", "poi" (place name)}.
package io.rong.message;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED)
public class LocationMessage extends MessageContent {

    private double lat;
    private double lng;
    private String poi;

    public LocationMessage(byte[] data) {
        JSONObject json = MessageJson.parse(data);
        lat = json.optDouble("latitude", 0);
        lng = json.optDouble("longitude", 0);
        poi = MessageJson.string(json, "poi");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        MessageJson.put(json, "latitude", lat);
        MessageJson.put(json, "longitude", lng);
        MessageJson.put(json, "poi", poi);
        return MessageJson.bytes(json);
    }
}
