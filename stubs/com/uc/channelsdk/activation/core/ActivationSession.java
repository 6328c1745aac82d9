/* Stand-in for the UC channel SDK core (com.uc.channelsdk, a link-routing and activation service, not rebuilt
 * here; Bridge, ActivationConfig, UCLink and UCLinkBuilder are the first commit's): the uclink of the launch
 * intent is really parsed (action and parameters from the URI); the activation request is an ad service, so it
 * gets a plain local answer (no channel match). See README, "Stand-ins". */
package com.uc.channelsdk.activation.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.uc.channelsdk.activation.core.packageinfo.PackageInfoCollector;
import com.uc.channelsdk.activation.core.request.ActivationRequestContext;
import com.uc.channelsdk.activation.core.request.ActivationRequestSender;
import com.uc.channelsdk.activation.export.UCLink;
import com.uc.channelsdk.base.business.SdkContext;
import com.uc.channelsdk.base.util.Logger2;
import com.uc.channelsdk.base.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * One launch. parseLink reads the uclink from the intent's data (or its "uclink" extra):
 * uclink://host/app_key/path...?src_pkg=&src_page=&src_ch=&src_desc=&show_back=1|0&action=NAME&k=v...
 * The first path segment must be this app's key. The query's other pairs are the action's parameters and
 * the rest of the path is the biz.
 */
public class ActivationSession {
    private static final List<String> LINK_KEYS = Arrays.asList("src_pkg", "src_page", "src_ch", "src_desc",
            "show_back", "action");

    public final ActivationRequestContext requestContext = new ActivationRequestContext();
    public final ActivationRequestSender requestSender;
    public final ParseNotifier parseNotifier = new ParseNotifier();
    private final PackageInfoCollector collector;

    public ActivationSession(Context context, PackageInfoCollector collector) {
        this.collector = collector;
        requestSender = new ActivationRequestSender(context);
        requestSender.parseNotifier = parseNotifier;
    }

    /** The link, or null when the intent carries none or one for another app; notify hands it to the listener. */
    public UCLink parseLink(Intent intent, boolean notify) {
        String raw = intent.getData() != null && "uclink".equals(intent.getData().getScheme())
                ? intent.getDataString() : intent.getStringExtra("uclink");
        if (StringUtils.isEmpty(raw)) {
            return null;
        }
        Uri uri = Uri.parse(raw);
        List<String> path = uri.getPathSegments();
        String appKey = SdkContext.Holder.getInstance().appKey;
        if (!"uclink".equals(uri.getScheme()) || path.isEmpty() || !path.get(0).equals(appKey)) {
            Logger2.warn("ChannelSDK", "not a uclink of this app: " + raw);
            return null;
        }
        UCLink link = new UCLink();
        link.setSrcPackageName(uri.getQueryParameter("src_pkg"));
        link.setBackPage(uri.getQueryParameter("src_page"));
        link.setSrcChannel(uri.getQueryParameter("src_ch"));
        link.setBackDescription(uri.getQueryParameter("src_desc"));
        link.setShowBack("1".equals(uri.getQueryParameter("show_back")));
        if (path.size() > 1) {
            StringBuilder biz = new StringBuilder();
            for (String segment : path.subList(1, path.size())) {
                biz.append(biz.length() == 0 ? "" : "/").append(segment);
            }
            link.setBiz(biz.toString());
        }
        String actionName = uri.getQueryParameter("action");
        if (!StringUtils.isEmpty(actionName)) {
            UCLink.Action action = new UCLink.Action();
            action.setActionName(actionName);
            for (String key : uri.getQueryParameterNames()) {
                if (!LINK_KEYS.contains(key)) {
                    action.setParameter(key, uri.getQueryParameter(key));
                }
            }
            link.setAction(action);
        }
        requestContext.link = link;
        if (notify) {
            parseNotifier.notify(link);
        }
        return link;
    }

    public void onLinkParsed(boolean parsed) {
        Logger2.info("ChannelSDK", "link parsed: " + parsed + ", activities started: " + collector.activitiesStarted);
    }
}
