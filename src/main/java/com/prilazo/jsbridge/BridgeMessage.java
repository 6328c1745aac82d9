/*
 * Holds one message from the web side, filled in from a JSON string by parseJson.
 */
package com.prilazo.jsbridge;

import com.prilazo.rtp.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeMessage {
    public String id;
    public String handlerName;
    public String paramValue;

    /**
     * Reads only "id" and "param"; handlerName is never set here. On a parse failure the error is
     * logged and any field already set keeps its value.
     */
    public void parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("id")) {
                this.id = object.getString("id");
            }
            if (object.has("param")) {
                this.paramValue = object.getString("param");
            }
        } catch (JSONException e) {
            Logger2.error(e, "Json parse failed:%s", json);
        }
    }
}
