/*
 * Carries the upload credentials from one list entry. fromJson maps object to objectKey and gmdate
 * to date, and copies authorization and callback unchanged.
 */
package com.cyrano.client.video.upload.model;

import org.json.JSONObject;

public class UploadItem {
    private String objectKey;
    private String date;
    private String authorization;
    private String callback;

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /**
     * Never throws; an absent key is stored as an empty string, because optString returns that by
     * default.
     */
    public static UploadItem fromJson(JSONObject json) {
        UploadItem item = new UploadItem();
        item.setObjectKey(json.optString("object"));
        item.setDate(json.optString("gmdate"));
        item.setAuthorization(json.optString("authorization"));
        item.setCallback(json.optString("callback"));

        return item;
    }
}
