/*
 * Mutable holder for one update check's result, filled by the handlers and read by
 * UpgradeManagerImpl.
 */
package com.cyrano.client.b.upgrade;

public class UpgradeInfo {
    public String name;
    public String category;
    public String version;
    public String priority;
    public String info;
    public String url;
    public String md5;
    public String patchUrl;
    public String extra;
    public String action;
}
