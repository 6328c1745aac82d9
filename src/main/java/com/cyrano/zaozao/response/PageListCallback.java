/*
 * Loads tab entries for a feed page. On status 0 the response's list array becomes ListItem
 * objects with id and name, which go to showTabs; any other status, or a transport failure, shows
 * the reload view. The page is held weakly, and nothing happens once it has been collected.
 */
package com.cyrano.zaozao.response;

import com.cyrano.zaozao.adapter.model.ListItem;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.ResponseListener;
import com.cyrano.zaozao.page.FeedPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageListCallback implements ResponseListener {

    private WeakReference<FeedPage> pageRef;
    /**
     * Rebuilt from scratch on each parse, replacing any earlier list rather than adding to it.
     */
    private List<ListItem> items;

    public PageListCallback(FeedPage page) {
        pageRef = new WeakReference<>(page);
    }

    @Override
    public void onSuccess(ApiResponse resp) {
        if (pageRef.get() != null) {
            // Status 0 is success. Any other status falls back to the reload view, the same as a
            // transport failure.
            if (resp.status == 0) {
                parseItems(resp.data);
            } else {
                pageRef.get().showReloadError();
            }
        }
    }

    private void parseItems(JSONObject respData) {
        items = new ArrayList<>();
        JSONArray array = respData.optJSONArray("list");
        // A missing list key calls neither showTabs nor showReloadError, so the page stays as it
        // was; an empty array shows zero tabs.
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject json = array.optJSONObject(i);
                ListItem item = new ListItem();
                // optString gives an empty string for a missing key, so an entry without id or
                // name still becomes an item.
                item.id = json.optString("id");
                item.name = json.optString("name");
                items.add(item);
            }
            pageRef.get().showTabs(items);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        if (pageRef.get() != null) {
            pageRef.get().showReloadError();
        }
    }
}
