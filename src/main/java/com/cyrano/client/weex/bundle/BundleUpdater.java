/*
 * Moves bundle work across ThreadMgr queues: downloads run on the background worker, file reads
 * and writes run on the file queue, and every listener callback is posted to the UI queue. An
 * upgrade fetches the bundle URL, takes the version from the first JSON object in the text, stores
 * the text on the shared JsBundleInfo and then saves it to local storage. Success is reported only
 * after the write. Loading prefers the saved local copy and falls back to the packaged asset.
 */
package com.cyrano.client.weex.bundle;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.http.HttpEngineProvider;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.util.FileUtils;
import com.cyrano.client.util.IoUtils;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.weex.WeexInitializer;

import java.nio.charset.Charset;
import java.util.Map;

public class BundleUpdater {

    static void upgradeAll(final Map<String, JsBundleInfo> bundles, final BundleUpgradeListener listener) {
        // This outer task only posts one upgrade task per bundle, so each bundle gets its own
        // worker task and its own listener call.
        ThreadMgr.post(ThreadMgr.Type.BGD_WORKER, new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, JsBundleInfo> entry : bundles.entrySet()) {
                    upgrade(entry.getValue(), listener);
                }
            }
        });
    }

    // download and save bundle to local
    static void upgrade(final JsBundleInfo bundle, final BundleUpgradeListener listener) {
        ThreadMgr.post(ThreadMgr.Type.BGD_WORKER, new Runnable() {
            @Override
            public void run() {
                Logger2.d("upgrade bundle:%s", bundle);
                // A bundle without a URL is skipped, and no listener is called.
                if (TextUtils.isEmpty(bundle.getBundleUrl())) {
                    return;
                }
                try {
                    HttpRequest httpRequest = new HttpRequest(bundle.getBundleUrl());
                    // The engine call is used synchronously, and its response is read right here
                    // on the worker thread.
                    HttpResponse httpResponse = HttpEngineProvider.getInstance().getEngine().execute(httpRequest);
                    if (httpResponse.isSuccess() && !TextUtils.isEmpty(httpResponse.getContent())) {
                        final String content = httpResponse.getContent();
                        Logger2.d("upgrade bundle success");

                        // the first JSON object of the bundle carries its version
                        int start = content.indexOf("{");
                        int end = content.indexOf("}");
                        // Content with no brace at all counts as a failed upgrade, not as a bundle
                        // without a version.
                        if (start >= 0 && end >= 0) {
                            JSONObject first = JSON.parseObject(content.substring(start, end + 1));

                            String version = first.getString("version");
                            // A missing or empty version keeps the version the bundle already had.
                            if (!TextUtils.isEmpty(version)) {
                                bundle.setBundleVersion(version);
                            }

                            // Content is set on the shared registry object before saving, so a
                            // later loadBundle returns this text whatever the result of the write.
                            bundle.setBundleContent(content);

                            // save moves to the file queue, and the listener hears of success only
                            // when the write returns true.
                            save(bundle, listener);
                        } else {
                            // Each failure path posts to the UI queue and checks the listener
                            // there, so a null listener is allowed.
                            ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onUpgradeFail(bundle);
                                    }
                                }
                            });
                        }
                    } else {
                        Logger2.e("upgrade bundle fail, code[%d]:%s", httpResponse.getCode(), httpResponse.getMessage());
                        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onUpgradeFail(bundle);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // An exception from the request or from the JSON parse ends up here and is
                    // reported as a failed upgrade.
                    Logger2.d("upgrade bundle fail:%s", e.getLocalizedMessage());
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onUpgradeFail(bundle);
                            }
                        }
                    });
                }
            }
        });
    }

    // save bundle to local
    static void save(final JsBundleInfo bundle, final BundleUpgradeListener listener) {
        // Without a name there is no file path, so nothing is written and no listener is called.
        if (TextUtils.isEmpty(bundle.getBundleName())) {
            return;
        }

        ThreadMgr.post(ThreadMgr.Type.FILE, new Runnable() {
            @Override
            public void run() {
                // This path matches the one load reads; for example, localDir + "home" +
                // ".bundle".
                final String file = BundleConfig.localDir + bundle.getBundleName() + BundleConfig.bundleSuffix;
                Logger2.d("save bundle:%s", file);
                // Content is written as UTF-8, the same charset load decodes with.
                if (FileUtils.writeBytes(file, bundle.getBundleContent().getBytes(Charset.forName("UTF-8")))) {
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onUpgradeSuccess(bundle);
                            }
                        }
                    });
                } else {
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onUpgradeFail(bundle);
                            }
                        }
                    });
                }
            }
        });
    }

    // load bundle from local file, falling back to assets
    static void load(final JsBundleInfo bundle, final BundleLoadListener listener) {
        ThreadMgr.post(ThreadMgr.Type.FILE, new Runnable() {
            @Override
            public void run() {
                // A local file written by an earlier upgrade takes priority over the packaged
                // asset.
                String file = BundleConfig.localDir + bundle.getBundleName() + BundleConfig.bundleSuffix;
                Logger2.d("read local bundle:%s", file);
                if (FileUtils.isFileExists(file)) {
                    String content = IoUtils.readString(FileUtils.openFileInputStream(file), Charset.forName("UTF-8"));
                    // An empty local file falls through to the asset instead of failing the load.
                    if (!TextUtils.isEmpty(content)) {
                        bundle.setBundleContent(content);
                        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onBundleLoaded(bundle);
                                }
                            }
                        });
                        return;
                    }
                }

                // The asset lookup needs an app context; without WeexInitializer.sContext the load
                // ends as not found.
                if (WeexInitializer.sContext != null) {
                    file = BundleConfig.assetDir + bundle.getBundleName() + BundleConfig.bundleSuffix;
                    Logger2.d("read asset bundle:%s", file);
                    // For example, the name "home" is read from weex/home.bundle in the app
                    // assets.
                    String content = IoUtils.readString(FileUtils.openAssetInputStream(WeexInitializer.sContext, file), Charset.forName("UTF-8"));
                    if (!TextUtils.isEmpty(content)) {
                        bundle.setBundleContent(content);
                        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onBundleLoaded(bundle);
                                }
                            }
                        });
                        return;
                    }
                }

                // This point is reached only when neither source gave non-empty content.
                ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBundleLoadFail("bundle not found");
                        }
                    }
                });
            }
        });
    }
}
