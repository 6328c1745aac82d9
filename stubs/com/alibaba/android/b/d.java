/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.b;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The registry of service providers; g(key) asks each (named ones first) until one answers. */
public class d {
    private static final d instance = new d();

    private final List<c> providers = new ArrayList<c>();
    private final Map<String, c> named = new LinkedHashMap<String, c>();

    public static d a() {
        return instance;
    }

    public static synchronized void a(c provider) {
        instance.providers.add(provider);
    }

    public static synchronized void a(String name, c provider) {
        instance.named.put(name, provider);
    }

    public synchronized Object g(String key) {
        for (c provider : named.values()) {
            Object service = provider.h(key);
            if (service != null) {
                return service;
            }
        }
        for (c provider : providers) {
            Object service = provider.h(key);
            if (service != null) {
                return service;
            }
        }
        return null;
    }
}
