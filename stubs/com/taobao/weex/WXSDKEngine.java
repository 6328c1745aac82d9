/* Stand-in for the Weex engine (a renderer, not rebuilt here): modules and components are registered by name; a render
 * makes one plain view showing the bundle's name. See README, "Stand-ins". */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static InitConfig sConfig;
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();

    /** A module the engine tells when the instance that made it goes away. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }

    public static boolean isInitialized() {
        return sConfig != null;
    }

    /**
     * Only the config is kept: the application is ignored and no framework is started, unlike
     * Weex.
     */
    public static void initialize(Application application, InitConfig config) {
        sConfig = config;
    }

    public static void registerModule(String name, Class<? extends WXModule> clazz) throws WXException {
        check(name, clazz);
        sModules.put(name, clazz);
    }

    public static void registerComponent(String name, Class<? extends WXComponent> clazz) throws WXException {
        check(name, clazz);
        sComponents.put(name, clazz);
    }

    /** The class registered under name, or null: a run instantiates it and sets mWXSDKInstance. */
    public static Class<? extends WXModule> getModuleClass(String name) {
        return sModules.get(name);
    }

    public static Class<? extends WXComponent> getComponentClass(String name) {
        return sComponents.get(name);
    }

    private static void check(String name, Class<?> clazz) throws WXException {
        if (name == null || name.length() == 0 || clazz == null) {
            throw new WXException("bad registration: " + name);
        }
    }
}
