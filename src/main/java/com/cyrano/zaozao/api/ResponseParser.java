/*
 * Converts a response body into an ApiResponse, turning bad JSON into an error object instead of
 * throwing.
 */
package com.cyrano.zaozao.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public static ApiResponse parse(final String data) {
        try {
            JSONObject json = new JSONObject(data);
            ApiResponse response = new ApiResponse();
            // optInt and optString return 0 and "" for absent keys, so a reply without status
            // reads as status 0.
            response.status = json.optInt("status");
            response.ret = json.optInt("ret");
            response.errorMessage = json.optString("error");
            Object obj = json.opt("data");
            // When data is missing or is not an object, it becomes an empty object, so callers can
            // read it without a null check.
            if (obj instanceof JSONObject) {
                response.data = (JSONObject) obj;
            } else {
                response.data = new JSONObject();
            }
            return response;
        } catch (JSONException e) {
            // An unparseable body gives status -1, ret -1 and an empty message.
            return createError(-1, "");
        }
    }

    public static ApiResponse createError(int ret, String error) {
        ApiResponse response = new ApiResponse();
        response.status = -1;
        response.ret = ret;
        response.errorMessage = error;
        response.data = new JSONObject();
        return response;
    }

}
