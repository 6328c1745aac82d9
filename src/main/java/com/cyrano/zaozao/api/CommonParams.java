/*
 * Gathers device and app descriptors into one static map, which ApiHttpClient serializes and
 * encrypts into its client-info header. init fills the map and has to run before the first
 * request, because until then getCommonParams returns an empty map. Lookups that come back null or
 * empty are stored as "", so each of those keys is always present.
 */
package com.cyrano.zaozao.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyrano.client.util.DeviceUtils;
import com.ta.utdid2.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    /**
     * getCommonParams returns this live map, not a copy, and calling init again overwrites the
     * same keys.
     */
    private static Map<String, Object> commonParams = new HashMap<>();

    public static void init(Context context) {
        String ip = DeviceUtils.getIpAddress();
        commonParams.put("ip", TextUtils.isEmpty(ip) ? "" : ip);
        String imei = DeviceUtils.getIMEI(context);
        commonParams.put("imei", TextUtils.isEmpty(imei) ? "" : imei);
        String imsi = DeviceUtils.getSubscriberId(context);
        commonParams.put("imsi", TextUtils.isEmpty(imsi) ? "" : imsi);
        commonParams.put("machine", Build.MODEL);
        commonParams.put("app_name", context.getPackageName());
        commonParams.put("os", "Android");
        String mac = DeviceUtils.getMacAddress(context);
        commonParams.put("mac", TextUtils.isEmpty(mac) ? "" : mac);
        commonParams.put("idfa", "");
        // Unlike the guarded entries above, utdid is stored exactly as returned.
        commonParams.put("utdid", UTDevice.getUtdid(context));
        String ver = DeviceUtils.getVersion(context);
        commonParams.put("version", TextUtils.isEmpty(ver) ? "" : ver);
        String net = DeviceUtils.getNetworkType(context);
        commonParams.put("net_type", TextUtils.isEmpty(net) ? "" : net);
    }

    public static Map<String, Object> getCommonParams() {
        return commonParams;
    }

}
