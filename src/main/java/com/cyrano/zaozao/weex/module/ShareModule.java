/*
 * Exposes two JS methods that show share UI. share reads the share fields from the page's JSON and
 * passes them to ShareHelper's share dialog. shareProgress shows a centred progress dialog whose
 * step icons reflect a count, and its share button calls share with the same JSON.
 */
package com.cyrano.zaozao.weex.module;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.dialog.CustomDialog;
import com.cyrano.client.dialog.DialogGravity;
import com.cyrano.client.util.Logger2;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.component.ShareHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

public class ShareModule extends WXModule {
    public static final String NAME = "share";

    /**
     * Keys read from the JSON passed by the page; fastjson's getString returns null for a missing
     * key, and those nulls are handed on unchanged.
     */
    private final String TITLE = "title";
    private final String DESC = "desc";
    private final String THUMB = "thumb";
    private final String WEIBO = "weibo";
    private final String WECHAT = "wechat";
    private final String QQ = "qq";
    private final String CLIPTEXT = "cliptext";
    private final String TIMES = "times";

    @JSMethod(uiThread = true)
    public void share(final JSONObject json) {
        Logger2.debug("share was called:%s", json);
        if (!(mWXSDKInstance.getContext() instanceof Activity)) {
            WXLogUtils.e("when call list mWXSDKInstance.getContext() must instanceof Activity");
            return;
        }
        final String title = json.getString(TITLE);
        final String desc = json.getString(DESC);
        final String thumb = json.getString(THUMB);
        final String wechat = json.getString(WECHAT);
        final String weibo = json.getString(WEIBO);
        final String qq = json.getString(QQ);
        final String cliptext = json.getString(CLIPTEXT);
        // The share dialog's own title and description are read with literal keys rather than the
        // constants above.
        final String dialogTitle = json.getString("dialog_title");
        final String dialogDesc = json.getString("dialog_desc");
        ShareHelper.showShareDialog(mWXSDKInstance.getContext(), dialogTitle, dialogDesc, title, desc, thumb, weibo, wechat, qq, cliptext);
    }
    
    @JSMethod(uiThread = true)
    public void shareProgress(final JSONObject json) {
        // getInteger yields an Integer that is unboxed here, so the JSON must contain times.
        final int times = json.getInteger(TIMES);
        final CustomDialog dialog = new CustomDialog(mWXSDKInstance.getContext(), R.layout.share_progress_dialog)
                .setGravity(DialogGravity.CENTER)
                .show();
        // A times of 1 marks step1 done, and 2 marks both step1 and step2; any other value, e.g. 0
        // or 3, leaves both icons as the layout defines them.
        if (times == 1) {
            ((ImageView)dialog.findViewById(R.id.step1)).setImageResource(R.drawable.share_icon_ok);
        } else if (times == 2) {
            ((ImageView)dialog.findViewById(R.id.step1)).setImageResource(R.drawable.share_icon_ok);
            ((ImageView)dialog.findViewById(R.id.step2)).setImageResource(R.drawable.share_icon_ok);
        }
        dialog.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the original JSON, so share repeats its Activity check; the progress
                // dialog is not dismissed by this button.
                share(json);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
