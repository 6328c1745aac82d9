/*
 * Shows a bottom share sheet and carries out the share the user picks. showShareDialog hides
 * buttons whose link is empty and keeps a single result listener registered on the social
 * EventBus. Each button dismisses the sheet, calls one of the shareTo methods or copyLink, and
 * logs a click event with its link. The shareTo methods build a SocialScene with the same
 * fallbacks for an empty description and thumbnail. Three of them check that the target package is
 * installed before sharing, while the Weibo share and copyLink append a from= tag to the link.
 * Results come back through the listener, which shows a success or failure toast and logs a
 * per-type success event.
 */
package com.cyrano.zaozao.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrano.client.b.analytics.AnalyticsProvider;
import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.DialogGravity;
import com.cyrano.client.dialog.ToastUtil;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.socialsdk.SocialScene;
import com.cyrano.socialsdk.event.EventBus;
import com.cyrano.socialsdk.event.ShareResult;
import com.cyrano.socialsdk.event.ShareResultListener;
import com.cyrano.socialsdk.util.AppUtils;
import com.cyrano.zaozao.R;

import java.util.HashMap;
import java.util.Map;

public class ShareHelper {

    // The result listener of the last sheet; a new sheet replaces it, so each result is told once.
    private static ShareResultListener shareListener;

    /**
     * A platform button is hidden when its link is null or empty, so callers control which targets
     * appear by which links they pass. copyUrl is used only by the copy-link button (hidden when
     * empty), and an empty title falls back to a default heading.
     */
    public static void showShareDialog(
            final Context context,
            String title,
            String message,
            final String shareTitle,
            final String shareDesc,
            final String shareThumb,
            final String weiboLink,
            final String wechatLink,
            final String qqLink,
            final String copyUrl) {
        // The sheet is shown before its views are looked up and configured, and the visibility,
        // text and listener changes below still apply to it on screen.
        final CustomDialog dialog = new CustomDialog(context, R.layout.share_dialog_chat)
                .setGravity(DialogGravity.BOTTOM).show();
        TextView titleView = dialog.findViewById(R.id.title);
        TextView messageView = dialog.findViewById(R.id.desc);
        View wxView = dialog.findViewById(R.id.wechat);
        View wxTimelineView = dialog.findViewById(R.id.wechatTimeline);
        View wbView = dialog.findViewById(R.id.weibo);
        View qqView = dialog.findViewById(R.id.qq);
        View urlView = dialog.findViewById(R.id.link);
        View cancelView = dialog.findViewById(R.id.cancel);

        if (TextUtils.isEmpty(weiboLink)) {
            wbView.setVisibility(View.GONE);
        }

        // One wechatLink drives both the chat button and the timeline button, so the two hide
        // together.
        if (TextUtils.isEmpty(wechatLink)) {
            wxView.setVisibility(View.GONE);
            wxTimelineView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(qqLink)) {
            qqView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(copyUrl)) {
            urlView.setVisibility(View.GONE);
        }

        // A null or empty title falls back to the fixed heading, while the message is set as
        // given.
        titleView.setText(TextUtils.isEmpty(title) ? "分享至" : title);
        messageView.setText(message);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The previous sheet's listener is unregistered before the new one is added, so only one
        // listener is registered at a time and a share result gives one toast even after several
        // sheets have been opened.
        if (shareListener != null) {
            EventBus.getInstance().removeShareListener(shareListener);
        }
        shareListener = new ShareResultListener() {
            @Override
            public void onShareResult(final ShareResult shareResult) {

                // Status 0 is treated as success, and any other status shows the failure toast.
                if (shareResult.getStatus() == 0) {

                    // Success is handled on the UI thread after a 200 ms delay, while failure is
                    // posted to it without delay.
                    ThreadMgr.postDelayed(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.makeToast(context, "分享成功").show();
                            // The result type picks the success event. Chat and timeline results
                            // both report wechatLink, while Weibo and QQ report their own link;
                            // any other type only shows the toast. The chat and Weibo events go
                            // through trackEvent, and the timeline and QQ events go through
                            // trackClick.
                            if("share_wechat".equals(shareResult.getType())){
                                Map<String,String> map =new HashMap<String, String>();
                                map.put("share_url",wechatLink);
                                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Successwechat_Click",map);
                            }else if("share_weibo".equals(shareResult.getType())){
                                Map<String,String> map =new HashMap<String, String>();
                                map.put("share_url",weiboLink);
                                AnalyticsProvider.getInstance().getAnalytics().trackEvent("SuccessWeibo_Click",map);
                            }else if("share_wechat_timeline".equals(shareResult.getType())){
                                Map<String,String> map =new HashMap<String, String>();
                                map.put("share_url",wechatLink);
                                AnalyticsProvider.getInstance().getAnalytics().trackClick("SuccessCircleofFriend_Click",map);
                            }else if("share_qq".equals(shareResult.getType())){
                                Map<String,String> map =new HashMap<String, String>();
                                map.put("share_url",qqLink);
                                AnalyticsProvider.getInstance().getAnalytics().trackClick("SuccessQQ_Click",map);
                            }
                        }
                    }, 200);
                } else {
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.makeToast(context, "分享失败").show();
                        }
                    });
                }
            }
        };
        EventBus.getInstance().addShareListener(shareListener);

        // Each button handler dismisses the sheet, starts the share and then logs the click with
        // its link. The click is logged even when the share method only shows the not-installed
        // toast.
        wxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToWechat(context, shareTitle, shareDesc, shareThumb, wechatLink);
                Map<String,String> map =new HashMap<String, String>();
                map.put("share_url",wechatLink);
                AnalyticsProvider.getInstance().getAnalytics().trackClick("Viawechat_Click",map);
            }
        });

        wxTimelineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToWechatTimeline(context, shareTitle, shareDesc, shareThumb, wechatLink);
                Map<String,String> map =new HashMap<String, String>();
                map.put("share_url",wechatLink);
                AnalyticsProvider.getInstance().getAnalytics().trackClick("ViaCircleofFriend_Click",map);
            }
        });

        wbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToWeibo(context, shareTitle, shareDesc, shareThumb, weiboLink);
                Map<String,String> map =new HashMap<String, String>();
                map.put("share_url",weiboLink);
                AnalyticsProvider.getInstance().getAnalytics().trackClick("ViaWeibo_Click",map);
            }
        });

        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareToQq(context, shareTitle, shareDesc, shareThumb, qqLink);
                Map<String,String> map =new HashMap<String, String>();
                map.put("share_url",qqLink);
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("ViaQQ_Click",map);
            }
        });

        // Copy link: only reachable when copyUrl is non-empty, because the button is hidden
        // otherwise. It logs the untagged copyUrl, while the clipboard receives the tagged one.
        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                copyLink(context, copyUrl);
                Map<String,String> map =new HashMap<String, String>();
                map.put("share_url",copyUrl);
                AnalyticsProvider.getInstance().getAnalytics().trackEvent("Viaurl_Click",map);
            }
        });
    }

    /**
     * The title is used for both the scene title and the content. An empty description gets a
     * fixed slogan, and an empty thumb gets a fixed icon URL. The link is set and the share
     * started only when package com.tencent.mm is installed; otherwise a toast is shown and
     * nothing is shared.
     */
    public static void shareToWechat(Context context, String title, String desc, String thumb, String link) {
        SocialScene scene = new SocialScene();
        scene.setTitle(title);
        if (TextUtils.isEmpty(desc)) {
            scene.setDesc("观点过招，就在凿凿");
        } else {
            scene.setDesc(desc);
        }
        scene.setContent(title);
        if (!TextUtils.isEmpty(thumb)) {
            scene.setThumb(thumb);
        } else {
            scene.setThumb("http://cdn.app.example/Source/share_icon.png");
        }

        if (AppUtils.isInstalled(context, "com.tencent.mm")) {
            scene.setLink(link);
            SocialManager.shareWechat(context, scene);
        } else {
            ToastUtil.makeToast(context, "未安装此应用").show();
        }
    }

    /**
     * Builds the same scene as shareToWechat, with the same installation check, but sends it
     * through shareWechatTimeline.
     */
    public static void shareToWechatTimeline(Context context, String title, String desc, String thumb, String link) {
        SocialScene scene = new SocialScene();
        scene.setTitle(title);
        if (TextUtils.isEmpty(desc)) {
            scene.setDesc("观点过招，就在凿凿");
        } else {
            scene.setDesc(desc);
        }
        scene.setContent(title);
        if (!TextUtils.isEmpty(thumb)) {
            scene.setThumb(thumb);
        } else {
            scene.setThumb("http://cdn.app.example/Source/share_icon.png");
        }

        if (AppUtils.isInstalled(context, "com.tencent.mm")) {
            scene.setLink(link);
            SocialManager.shareWechatTimeline(context, scene);
        } else {
            ToastUtil.makeToast(context, "未安装此应用").show();
        }
    }

    /**
     * Unlike the chat and QQ shares, this one has no installation check. The link must be non-null
     * because indexOf is called on it; from the sheet it is never empty, since the button is
     * hidden then.
     */
    public static void shareToWeibo(Context context, String title, String desc, String thumb, String link) {
        SocialScene scene = new SocialScene();
        scene.setTitle(title);
        if (TextUtils.isEmpty(desc)) {
            scene.setDesc("观点过招，就在凿凿");
        } else {
            scene.setDesc(desc);
        }
        scene.setContent(title);
        if (!TextUtils.isEmpty(thumb)) {
            scene.setThumb(thumb);
        } else {
            scene.setThumb("http://cdn.app.example/Source/share_icon.png");
        }

        // The tag joins with & when the link already has a query and with ? otherwise, so p?id=3
        // becomes p?id=3&from=wb and p becomes p?from=wb.
        if(link.indexOf("?") != -1){
            scene.setLink(link + "&from=wb");
        }else {
            scene.setLink(link + "?from=wb");
        }

        SocialManager.shareWeibo(context, scene);
    }

    /**
     * Builds the same scene as shareToWechat, but checks for package com.tencent.mobileqq and
     * sends through shareQq.
     */
    public static void shareToQq(Context context, String title, String desc, String thumb, String link) {
        SocialScene scene = new SocialScene();
        scene.setTitle(title);
        if (TextUtils.isEmpty(desc)) {
            scene.setDesc("观点过招，就在凿凿");
        } else {
            scene.setDesc(desc);
        }
        scene.setContent(title);
        if (!TextUtils.isEmpty(thumb)) {
            scene.setThumb(thumb);
        } else {
            scene.setThumb("http://cdn.app.example/Source/share_icon.png");
        }

        if (AppUtils.isInstalled(context, "com.tencent.mobileqq")) {
            scene.setLink(link);
            SocialManager.shareQq(context, scene);
        } else {
            ToastUtil.makeToast(context, "未安装此应用").show();
        }
    }

    /**
     * Uses the same tagging rule as shareToWeibo with from=url, so p?id=3 becomes p?id=3&from=url.
     * The link must be non-null.
     */
    public static void copyLink(Context context, String link) {
        String finalUrl;
        if(link.indexOf("?") != -1){
            finalUrl = link + "&from=url";
        }else {
            finalUrl = link + "?from=url";
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the tagged link as a raw URI with an empty label, and it replaces the
        // current primary clip.
        ClipData clip = ClipData.newRawUri("", Uri.parse(finalUrl));
        clipboard.setPrimaryClip(clip);
        ToastUtil.makeToast(context, "已复制链接到剪切板").show();
    }

}
