/*
 * Holds the data for one advert target: the package to launch, fallback links and ad identifiers.
 * Only the package name is set at construction; every other field is public and assigned directly.
 */
package com.uc.channelsdk.adhost.export;

public class AdvertInfo {
    public boolean isAtLeastStartLaunchPage = false;
    public Object extraObj;

    public static final int TYPE_NATIVE = 0;
    public static final int TYPE_JS = 1;

    public String cid;

    // 包名
    private String targetPkgName;
    // 下载链接
    public String downloadUrl;
    // UClink链接
    public String UCLink;
    public String oldLink;
    public String adCh;
    //广告位id
    public String adPosId;
    // 广告appId
    public String targetAppId;
    public String adBid;


    /**
     * Constructor
     */
    public AdvertInfo(String targetPkgName) {
        this.targetPkgName = targetPkgName;
    }

    /**
     * The package name has no setter, so it keeps the value passed to the constructor.
     */
    public String getTargetPkgName() {
        return targetPkgName;
    }

    public String marketLink;
}
