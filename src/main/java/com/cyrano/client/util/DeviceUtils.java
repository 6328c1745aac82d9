/*
 * Collects device and network identifiers, each as a string that is empty when it can't be read.
 * Hardware ids come from TelephonyManager and WifiManager. A missing service, a null value, or a
 * SecurityException from a missing permission all end in the empty string. getIpAddress scans the
 * network interfaces, and getNetworkType classifies the active connection that NetworkUtils
 * reports.
 */
package com.cyrano.client.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备信息. 每项取不到 (无权限/无硬件) 时为空字符串.
 */
public class DeviceUtils {

    /**
     * @return 第一个非回环 IPv4 地址
     */
    public static String getIpAddress() {
        try {
            // Interfaces and addresses are taken in the order the system lists them. The first
            // IPv4 address that isn't loopback wins, and IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | RuntimeException e) {
            // RuntimeExceptions are caught as well, so any failure while enumerating ends in the
            // empty string.
            Logger2.errorWithException(e, "getIpAddress failed");
        }
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            // The WifiManager is fetched from the application context, not from the context passed
            // in.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * @return 应用版本名
     */
    public static String getVersion(Context context) {
        // Delegates to AppUtils, so it is empty when the package lookup fails.
        return AppUtils.getVersion(context);
    }

    /**
     * @return "wifi", "mobile", 其他连接类型的小写名; 无网络时为空字符串
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        // A network that exists but isn't connected, e.g. one still connecting, counts as none.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Any other type returns its type name in lower case, and a null name gives an empty
        // string.
        String name = info.getTypeName();
        return name == null ? "" : name.toLowerCase();
    }
}
