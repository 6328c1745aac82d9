package com.uc.channelsdk.adhost.export;

import android.net.Uri;

import com.uc.channelsdk.base.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use this class to build UCLink.
 * UCLink format:
 * uclink://[host]/[app_key]/[path...]?key=value&key2=value2
 */
public class UCLinkBuilder {
    /**
     * Keyed by name, so setting the same key twice keeps only the last value. Query order in the
     * link follows HashMap iteration, not call order.
     */
    private HashMap<String, String> queryParams = new HashMap<>();
    private List<String> pathSegments = new ArrayList<>();
    private String host;
    private String appKey;
    /**
     * Constructor
     *
     * @param host    host of the link
     * @param appKey  app key, used as the first path segment
     */
    public UCLinkBuilder(String host,String appKey) {
        this.host=host;
        this.appKey = appKey;
    }

    public String build() {
        String ucLink = null;
        if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(appKey)) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("uclink").authority(host).path(appKey);
            for (String segment : pathSegments) {
                if (!StringUtils.isEmpty(segment)) {
                    builder.appendPath(segment);
                }
            }
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
                    builder.appendQueryParameter(key, value);
                }
            }
            Uri uri = builder.build();
            if (uri != null) {
                ucLink = uri.toString();
            }
        }
        return ucLink;
    }

    /**
     * Append a new path segment.
     * @param path segment
     */
    public UCLinkBuilder appendPath(String path) {
        // Null or empty segments are accepted here and dropped at build time.
        pathSegments.add(path);
        return this;
    }

    /**
     * put a query parameter.
     * @param key key
     * @param value value
     */
    public UCLinkBuilder appendQueryParameter(String key, String value) {
        queryParams.put(key, value);
        return this;
    }

    /**
     * Set the package name of source application
     * @param packageName source application's package name
     */
    public UCLinkBuilder sourcePackage(String packageName) {
        queryParams.put("src_pkg", packageName);
        return this;
    }

    /**
     * set the activity name of source application
     * @param activityName source activity
     */
    public UCLinkBuilder backPage(String activityName) {
        queryParams.put("src_page", activityName);
        return this;
    }

    /**
     * set the channel string
     * @param sourceChannel channel
     */
    public UCLinkBuilder sourceChannel(String sourceChannel) {
        queryParams.put("src_ch", sourceChannel);
        return this;
    }

    /**
     * set the action for UC
     * @param action action string
     */
    public UCLinkBuilder action(String action) {
        queryParams.put("action", action);
        return this;
    }

    /**
     * whether show the back button on UC window.
     * @param show true to show a back button on UC
     */
    public UCLinkBuilder showBackButton(boolean show) {
        // Always stores "1" or "0", so this param is never dropped by the empty check in build.
        queryParams.put("show_back", show ? "1" : "0");
        return this;
    }

    /**
     * description of the back button
     * @param description description of the back button.
     */
    public UCLinkBuilder backDescription(String description) {
        queryParams.put("src_desc", description);
        return this;
    }
}
