/*
 * Registers a fixed set of named JS bundles with BundleManager and keeps them in step with a
 * server list. registerBundles gives each bundle the version saved in PreferenceStore under the
 * bundle's own name, or DEFAULT_JSVERSION when nothing is saved. syncBundles runs on a background
 * worker and posts the name and version of every bundle returned by getBundles. It reads back a
 * name, version and URL for each entry in the reply's list, then on the UI thread adds those
 * entries to BundleManager and calls upgradeAll. BundleUpgradeListener saves each upgraded version
 * under the same name key, and registerBundles reads that key on its next run.
 */
package com.cyrano.zaozao.bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.http.HttpEngineProvider;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;
import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.weex.bundle.BundleManager;
import com.cyrano.client.weex.bundle.JsBundleInfo;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.ResponseParser;

import java.util.HashMap;
import java.util.Map;

public class BundleConfig {
    /**
     * bundle版本号
     */
    private static final String DEFAULT_JSVERSION = "0.0.7";

    /**
     * 注册bundleInfo
     */
    public static void registerBundles() {
        // Each call uses one string both as the bundle name and as the preference key. The empty
        // third argument is the URL, which only the server reply in syncBundles fills in.
        BundleManager manager = BundleManager.getInstance();
        manager.addBundle(new JsBundleInfo("Message", PreferenceStore.getInstance().getString("Message", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("Profile", PreferenceStore.getInstance().getString("Profile", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("SearchResult", PreferenceStore.getInstance().getString("SearchResult", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("TopicDetail", PreferenceStore.getInstance().getString("TopicDetail", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("Login", PreferenceStore.getInstance().getString("Login", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("Settings", PreferenceStore.getInstance().getString("Settings", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("About", PreferenceStore.getInstance().getString("About", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("AuthTagSearch", PreferenceStore.getInstance().getString("AuthTagSearch", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("UserSearch", PreferenceStore.getInstance().getString("UserSearch", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("Chat", PreferenceStore.getInstance().getString("Chat", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("Auth", PreferenceStore.getInstance().getString("Auth", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoTalkAppointment", PreferenceStore.getInstance().getString("ZaoTalkAppointment", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoTalkAppointmentInfo", PreferenceStore.getInstance().getString("ZaoTalkAppointmentInfo", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoTalkHome", PreferenceStore.getInstance().getString("ZaoTalkHome", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoOwner", PreferenceStore.getInstance().getString("ZaoOwner", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoTalkTopicList", PreferenceStore.getInstance().getString("ZaoTalkTopicList", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoTalkTopicDetail", PreferenceStore.getInstance().getString("ZaoTalkTopicDetail", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoTalkChatList", PreferenceStore.getInstance().getString("ZaoTalkChatList", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("Subscriber", PreferenceStore.getInstance().getString("Subscriber", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("MyList", PreferenceStore.getInstance().getString("MyList", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("FollowList", PreferenceStore.getInstance().getString("FollowList", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoTalkApply", PreferenceStore.getInstance().getString("ZaoTalkApply", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("MyProfile", PreferenceStore.getInstance().getString("MyProfile", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoCoin", PreferenceStore.getInstance().getString("ZaoCoin", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoCoinMyTask", PreferenceStore.getInstance().getString("ZaoCoinMyTask", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoAddress", PreferenceStore.getInstance().getString("ZaoAddress", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ExchangeRecord", PreferenceStore.getInstance().getString("ExchangeRecord", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoOwner", PreferenceStore.getInstance().getString("ZaoOwner", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("ZaoOwnerList", PreferenceStore.getInstance().getString("ZaoOwnerList", DEFAULT_JSVERSION), ""));
        manager.addBundle(new JsBundleInfo("NewTopicDetail", PreferenceStore.getInstance().getString("NewTopicDetail", DEFAULT_JSVERSION), ""));
    }

    /**
     * Takes no input, so every sync targets the same endpoint with the same appName and
     * interface_version query. The bundle list itself is sent as the bundle request parameter.
     */
    private static String buildBundleUrl() {
        StringBuilder sb = new StringBuilder("https://app.example/bundle/getBundle");
        sb.append("?appName=").append("zaozao");
        sb.append("&interface_version=").append("0.2");
        return sb.toString();
    }

    /**
     * 同步bundle
     */
    public static void syncBundles() {
        // All network work, including the blocking execute call, runs on the BGD_WORKER thread.
        // Only the BundleManager update is posted back to the UI thread, and syncBundles itself
        // returns at once.
        ThreadMgr.post(ThreadMgr.Type.BGD_WORKER, new Runnable() {
            @Override
            public void run() {
                //static bundle
                Map<String, JsBundleInfo> statics = BundleManager.getInstance().getBundles();
                // With no bundles in BundleManager, no request is sent and nothing is logged, so a
                // sync before any bundle is added does nothing.
                if (!statics.isEmpty()) {
                    // The request is an array of name/version pairs, such as
                    // [{"name":"Message","version":"0.0.7"}, ...], with one pair per bundle in the
                    // map's iteration order.
                    JSONArray requests = new JSONArray();
                    for (Map.Entry<String, JsBundleInfo> entry : statics.entrySet()) {
                        JSONObject item = new JSONObject();
                        JsBundleInfo info = entry.getValue();
                        item.put("name", info.getBundleName());
                        item.put("version", info.getBundleVersion());
                        requests.add(item);
                    }
                    //request
                    String requestUrl = buildBundleUrl();
                    Logger2.debug("request:" + requestUrl);
                    HttpRequest request = new HttpRequest(requestUrl, HttpRequest.Method.POST);
                    request.addParam("bundle", requests.toJSONString());
                    // execute returns the response directly, so the worker thread waits here until
                    // the request completes.
                    HttpResponse response = HttpEngineProvider.getInstance().getEngine().execute(request);
                    //解析
                    if (!response.isSuccess()) {
                        Logger2.error("request failed!!!, [%d]:%s", response.getCode(), response.getMessage());
                    } else {
                        //bundle列表解析
                        ApiResponse apiResponse = ResponseParser.parse(response.getContent());
                        // A reply without data.list, or with an empty list, skips the upgrade
                        // entirely but still reaches the success log below.
                        org.json.JSONArray bundleArray = apiResponse.data.optJSONArray("list");
                        if (null != bundleArray && bundleArray.length() > 0) {
                            // The map is keyed by bundleName, so if the reply lists the same name
                            // twice, the later entry wins. Missing fields arrive from optString as
                            // empty strings.
                            final Map<String, JsBundleInfo> bundles = new HashMap<>();
                            for (int i = 0; i < bundleArray.length(); i ++) {
                                org.json.JSONObject bundleJson = bundleArray.optJSONObject(i);
                                String name = bundleJson.optString("bundleName");
                                String version = bundleJson.optString("jsVersion");
                                String url = bundleJson.optString("url");
                                JsBundleInfo info = new JsBundleInfo(name, version, url);
                                bundles.put(name, info);
                            }
                            // The parsed map is final and is not touched by the worker after this
                            // post, so the UI thread reads it alone.
                            ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                                @Override
                                public void run() {
                                    // addBundles runs before upgradeAll so that the upgrade works
                                    // from the server's versions and URLs.
                                    BundleManager.getInstance().addBundles(bundles);
                                    // A new listener is created for each sync, and it saves every
                                    // successfully upgraded version.
                                    BundleManager.getInstance().upgradeAll(BundleUpgradeListener.create());
                                }
                            });
                        }
                        // This is logged for any successful HTTP reply, including one whose list
                        // was missing or empty.
                        Logger2.debug("request successed!!!");
                    }
                }
            }
        });
    }
}
