/*
 * Turns page names and URIs into calls on a single PageNavigationListener, choosing a native, weex
 * or web page. Every public entry ends in openUri or route, which build an Action and hand it to
 * dispatch. dispatch, setListener and startHome all run their work on the UI thread through
 * ThreadMgr, and only that work touches listener and pending. Actions raised before a listener
 * exists wait in pending until startHome runs with a listener set.
 */
package com.cyrano.client.router;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.weex.bundle.BundleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 页面路由：原生页面名 -> startNativePage，已注册的 weex bundle 名 -> startWeexPage，
 * http(s) 链接和不是页面名的无 scheme uri -> startWebPage。其它 uri 取 host（或最后一段 path）作页面名，
 * query 参数作页面参数。
 * 所有跳转都在 UI 线程上交给 listener；listener 未设置时的跳转先保存，startHome() 时执行。
 */
public class PageRouter {
    /**
     * MainActivity.startNativePage 认识的页面
     */
    private static final Set<String> NATIVE_PAGES = new HashSet<String>(Arrays.asList(
            "HomePage", "ProblemPage", "SolutionPage", "AskPage", "ReferencePage",
            "EditPage", "SimilarAnswerPage", "VidePlace"));

    /**
     * Null until setListener's posted assignment runs; while it is null, dispatch queues actions.
     */
    private PageNavigationListener listener;
    /**
     * Actions kept in arrival order while there is no listener; only startHome drains them.
     */
    private final List<Action> pending = new ArrayList<Action>();

    private PageRouter() {
    }

    public static PageRouter getInstance() {
        return Holder.INSTANCE;
    }

    public void setListener(final PageNavigationListener l) {
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                listener = l;
            }
        });
    }

    /**
     * 首页已打开：执行 listener 设置前保存的跳转
     */
    public void startHome() {
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                // Without a listener the queue is kept, so a startHome that runs before the
                // listener is assigned does nothing.
                if (listener == null) {
                    return;
                }
                // The queue is copied and cleared before running, so each action runs once and the
                // loop never walks a list that changes under it.
                List<Action> actions = new ArrayList<Action>(pending);
                pending.clear();
                for (Action action : actions) {
                    action.run(listener);
                }
            }
        });
    }

    /**
     * This and the open, openPage, navigateTo and similar overloads below differ only in name;
     * each passes straight to route or openUri.
     */
    public void open(String name) {
        route(name, null, null);
    }

    public void open(String name, Bundle args) {
        route(name, args, null);
    }

    public void open(String name, Uri params) {
        route(name, null, params);
    }

    public void open(Uri uri) {
        openUri(uri);
    }

    public void openPage(String name) {
        route(name, null, null);
    }

    public void openPage(String name, Bundle args) {
        route(name, args, null);
    }

    public void openPage(String name, Uri params) {
        route(name, null, params);
    }

    public void openPageWithUri(String name, Uri params) {
        route(name, null, params);
    }

    public void openWithUri(String name, Uri params) {
        route(name, null, params);
    }

    public void openWithBundle(String name, Bundle args) {
        route(name, args, null);
    }

    public void navigateTo(String name) {
        route(name, null, null);
    }

    public void navigateTo(String name, Bundle args) {
        route(name, args, null);
    }

    public void openNativePage(String name) {
        route(name, null, null);
    }

    public void openUrl(Uri uri) {
        openUri(uri);
    }

    public void openUri(final Uri uri) {
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        String name = uri.getHost();
        if (!isKnown(name)) {
            name = uri.getLastPathSegment();
        }
        // 没有 scheme 又不是页面名的 uri（如参考资料 "baike.example/honey"）是网页，WebPage 补上 http://
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || (scheme == null && !TextUtils.isEmpty(name) && !isKnown(name))) {
            dispatch(new Action() {
                @Override
                void run(PageNavigationListener l) {
                    l.startWebPage(uri);
                }
            });
            return;
        }
        // Other schemes go through route, and the uri's query becomes the page arguments.
        route(name, null, uri);
    }

    public void closeCurrentPage() {
        dispatch(new Action() {
            @Override
            void run(PageNavigationListener l) {
                l.backPage();
            }
        });
    }

    private static boolean isKnown(String name) {
        // A name is known if it is a native page or a registered weex bundle; null is never known.
        return name != null && (NATIVE_PAGES.contains(name) || BundleManager.getInstance().getBundles().containsKey(name));
    }

    private void route(final String name, Bundle args, Uri params) {
        if (TextUtils.isEmpty(name)) {
            Logger2.error("no page for [%s]", params);
            return;
        }
        // The caller's Bundle is copied, not changed, and its keys win over query parameters of
        // the same name. Opaque uris contribute no parameters.
        final Bundle bundle = args != null ? new Bundle(args) : new Bundle();
        if (params != null && params.isHierarchical()) {
            for (String key : params.getQueryParameterNames()) {
                if (!bundle.containsKey(key)) {
                    bundle.putString(key, params.getQueryParameter(key));
                }
            }
        }
        // Native pages are checked first, so a weex bundle named like a native page is never
        // opened.
        if (NATIVE_PAGES.contains(name)) {
            dispatch(new Action() {
                @Override
                void run(PageNavigationListener l) {
                    l.startNativePage(name, bundle);
                }
            });
        } else if (BundleManager.getInstance().getBundles().containsKey(name)) {
            // Each non-null argument becomes a string query parameter, e.g. bundle "detail" with
            // id=3 gives "/weex/detail?id=3".
            Uri.Builder builder = new Uri.Builder().path("/weex/" + name);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    builder.appendQueryParameter(key, String.valueOf(value));
                }
            }
            final Uri weexUri = builder.build();
            dispatch(new Action() {
                @Override
                void run(PageNavigationListener l) {
                    l.startWeexPage(name, weexUri);
                }
            });
        } else {
            // An unknown name is only logged; nothing is dispatched or queued.
            Logger2.error("unknown page:%s", name);
        }
    }

    /**
     * 在 UI 线程上执行，没有 listener 时保存
     */
    private void dispatch(final Action action) {
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    pending.add(action);
                } else {
                    action.run(listener);
                }
            }
        });
    }

    private static abstract class Action {
        abstract void run(PageNavigationListener l);
    }

    private static class Holder {
        private static final PageRouter INSTANCE = new PageRouter();
    }
}
