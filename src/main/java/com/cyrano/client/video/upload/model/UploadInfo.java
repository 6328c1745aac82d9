/*
 * Holds upload instructions parsed from JSON. fromJson copies host, file_num and content_type,
 * then turns each entry of list into an UploadItem, keeping their order. Only the content type and
 * the first item are read back out, and host and file count have no getters.
 */
package com.cyrano.client.video.upload.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadInfo {
    private int fileNum;
    private String host;
    private String contentType;
    private List<UploadItem> items = new ArrayList<>();

    public void setHost(String host) {
        this.host = host;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addItem(UploadItem item) {
        items.add(item);
    }

    /**
     * Returns null rather than throwing when list was missing or empty.
     */
    public UploadItem getFirstItem() {
        if (items != null && items.size() > 0) {
            return items.get(0);
        }

        return null;
    }

    public static UploadInfo fromJson(JSONObject json) throws JSONException {
        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.setHost(json.optString("host"));
        uploadInfo.setFileNum(json.optInt("file_num"));
        uploadInfo.setContentType(json.optString("content_type"));

        // A missing list leaves no items, but an entry that is not an object makes getJSONObject
        // throw JSONException.
        JSONArray jsonArray = json.optJSONArray("list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                uploadInfo.addItem(UploadItem.fromJson(jsonObject));
            }
        }
        return uploadInfo;
    }
}
