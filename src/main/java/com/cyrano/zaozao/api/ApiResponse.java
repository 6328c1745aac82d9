/*
 * Plain holder for one server reply, filled by ResponseParser and handed to
 * ResponseListener.onSuccess.
 */
package com.cyrano.zaozao.api;

import org.json.JSONObject;

public class ApiResponse {

    public int status;

    public int ret;

    public String errorMessage;

    /**
     * ResponseParser always sets this, to an empty object when the reply has none.
     */
    public JSONObject data;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("status:").append(status);
        builder.append(", ret:").append(ret);
        builder.append(", error:").append(errorMessage);
        builder.append(", data:").append(data);
        return builder.toString();
    }

}
