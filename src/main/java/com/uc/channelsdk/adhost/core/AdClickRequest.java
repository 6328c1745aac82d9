/*
 * Reports an ad click to the server as a business request and handles the reply. buildRequest
 * turns advertInfo into a JSON ADClickRequest, adding base, app and device info drawn from the
 * shared manager's package-info map. parseResponse turns the reply into an ADClickResponse, and
 * onResult may then copy a server-supplied value to the system clipboard before always sending a
 * statistics event. advertInfo must be set before the request is built, and retryCount before the
 * result arrives.
 */
package com.uc.channelsdk.adhost.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.uc.channelsdk.adhost.export.AdvertInfo;
import com.uc.channelsdk.base.business.BusinessRequest;
import com.uc.channelsdk.base.business.ProtocolField;
import com.uc.channelsdk.base.business.ProtocolHelper;
import com.uc.channelsdk.base.business.SdkContext;
import com.uc.channelsdk.base.util.json.JsonParser;
import com.uc.channelsdk.base.util.Logger2;
import com.uc.channelsdk.base.util.StringUtils;
import com.uc.channelsdk.base.util.UrlBuilder;
import com.uc.channelsdk.base.exception.ExceptionHandler;

import java.util.HashMap;

public final class AdClickRequest extends BusinessRequest {

    private ProtocolHelper protocolHelper;

    public AdvertInfo advertInfo;
    public int retryCount;

    public AdClickRequest(Context context) {
        super(context);
        protocolHelper = new ProtocolHelper();
    }

    @Override
    public final String getServerUrl() {
        // The endpoint is the base URL from the shared manager's config with the click path
        // appended, so it follows whatever server that config names.
        return UrlBuilder.buildBaseUrl(AdvertBusinessManager.InstanceHolder.getInstance().config) + "/v2/sdkClick";
    }

    @Override
    public final String buildRequest() {
        // Copies the ad fields one by one; the target package comes from getTargetPkgName() rather
        // than from a field, and a null advertInfo would throw here.
        ProtocolField.AdInfo adInfo = new ProtocolField.AdInfo();
        adInfo.adBid = advertInfo.adBid;
        adInfo.adCh = advertInfo.adCh;
        adInfo.adPosId = advertInfo.adPosId;
        adInfo.ucLink = advertInfo.UCLink;
        adInfo.targetPkgName = advertInfo.getTargetPkgName();
        adInfo.targetAppId = advertInfo.targetAppId;
        adInfo.cid = advertInfo.cid;

        return buildRequestJson(adInfo, AdvertBusinessManager.InstanceHolder.getInstance().getPackageInfoMap());
    }

    @Override
    public final Object parseResponse(String response) {
        return parseClickResponse(response);
    }

    @Override
    public final void onResult(Object response, int errCode) {
        // The cast holds because parseResponse returns an ADClickResponse or null; a null reply,
        // missing data or missing localInfo skips the clipboard step but not the statistics.
        ProtocolField.ADClickResponse r = (ProtocolField.ADClickResponse) response;
        if (r != null && r.data != null && r.data.localInfo != null) {
            String msg = "try to storeLocalInfo: writeLocal," + r.data.writeLocal;
            Logger2.info("ChannelSDK", msg);
            // Only the exact string "true" enables the write; any other value, including null,
            // leaves the clipboard alone.
            if ("true".equals(r.data.writeLocal)) {
                ProtocolField.LocalInfo localInfo = r.data.localInfo;
                if (localInfo == null) {
                    msg = "ship store, because of null localInfo";
                    Logger2.info("LocalInfoManager", msg);
                } else {
                    String key = "";
                    String value = localInfo.value;
                    if (!StringUtils.isEmpty(value)) {
                        value = key + value;
                    }
                    Logger2.info("LocalInfoManager", key + value);
                    // The clipboard is reached through the context stored at SDK initialization;
                    // with no context or no clipboard service, the write is skipped silently.
                    Context context = SdkContext.Holder.getInstance().context;
                    if (context != null) {
                        ClipboardManager cm = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            // Failures while setting the clipboard are logged and swallowed, so
                            // the statistics below still run.
                            try {
                                ClipData clip = ClipData.newPlainText("ChannelSDK", value);
                                cm.setPrimaryClip(clip);
                                Logger2.info("ChannelSDK", "setClipboardTextToSystem, value: " + value);
                            } catch (Throwable t) {
                                Logger2.warn("ChannelSDK", "Throwable" + t.getMessage());
                            }
                        }
                    }
                }
            }
        }

        // statistics
        HashMap<String, String> map = AdvertReporter.buildStatParams(advertInfo);
        map.put("", String.valueOf(retryCount));
        // The error code is recorded as given, so failed requests are reported as well as
        // successful ones.
        map.put("err_cd", String.valueOf(errCode));

        if (r != null && r.data != null) {
            map.put("", String.valueOf(r.data.writeLocal));
            map.put("", String.valueOf(r.data.status));
            if (r.data.localInfo != null) {
                map.put("", String.valueOf(r.data.localInfo.value));
            }
        }
        AdvertBusinessManager.InstanceHolder.getInstance().statsClient.stat("", map);
    }

    /**
     * Returns the JSON string, or an empty string after the exception is logged and passed to the
     * fatal-exception handler.
     */
    private String buildRequestJson(ProtocolField.AdInfo adInfo, HashMap<String, String> data) {
        String result = "";
        try {
            ProtocolField.ADClickRequest request = new ProtocolField.ADClickRequest();
            request.adInfo = adInfo;
            request.baseInfo = buildBaseInfo(data);
            request.appInfo = buildAppInfo(data);
            request.deviceInfo = buildDeviceInfo();
            return JsonParser.toJsonString(request);
        } catch (Exception e) {
            Logger2.error("TAG", "build click request json string error", e);
            ExceptionHandler.processFatalException(e);
        }
        return result;
    }

    /**
     * Returns null when the text can't be parsed, which onResult treats as a reply without data.
     */
    private static ProtocolField.ADClickResponse parseClickResponse(String src) {
        ProtocolField.ADClickResponse response = null;
        try {
            response = JsonParser.parse(src, ProtocolField.ADClickResponse.class);
        } catch (Exception e) {
            Logger2.error("TAG", "parse activate response error", e);
            ExceptionHandler.processFatalException(e);
        }
        return response;
    }
}
