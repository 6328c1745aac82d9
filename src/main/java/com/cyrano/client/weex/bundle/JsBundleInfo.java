/*
 * Holds one bundle's name, version, source URL and loaded text in a mutable record, shared by
 * reference between the registry, the updater and the pages. Changes made by the updater are
 * therefore seen by every holder of that object. It is Parcelable: it writes the four strings in a
 * fixed order that the Parcel constructor reads back.
 */
package com.cyrano.client.weex.bundle;

import android.os.Parcel;
import android.os.Parcelable;

public class JsBundleInfo implements Parcelable {

    @Override
    public String toString() {
        // The full bundle content is included, so the upgrade log line can be as long as the whole
        // script.
        return "name:" + bundleName + ", version:" + bundleVersion + ", url:" + bundleUrl + ", content:" + bundleContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: name, version, content, URL; swapping
        // either side mixes up the fields with no error.
        dest.writeString(bundleName);
        dest.writeString(bundleVersion);
        dest.writeString(bundleContent);
        dest.writeString(bundleUrl);
    }

    public static final Creator<JsBundleInfo> CREATOR = new Creator<JsBundleInfo>() {
        @Override
        public JsBundleInfo createFromParcel(Parcel in) {
            return new JsBundleInfo(in);
        }

        @Override
        public JsBundleInfo[] newArray(int size) {
            return new JsBundleInfo[size];
        }
    };

    public JsBundleInfo(Parcel in) {
        bundleName = in.readString();
        bundleVersion = in.readString();
        bundleContent = in.readString();
        bundleUrl = in.readString();
    }

    /**
     * Content starts null and is filled in by BundleUpdater when the bundle is loaded or upgraded.
     */
    public JsBundleInfo(String bundleName, String bundleVersion, String bundleUrl) {
        this.bundleName = bundleName;
        this.bundleVersion = bundleVersion;
        this.bundleUrl = bundleUrl;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void setBundleVersion(String bundleVersion) {
        this.bundleVersion = bundleVersion;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }

    public void setBundleContent(String bundleContent) {
        this.bundleContent = bundleContent;
    }

    public String getBundleContent() {
        return bundleContent;
    }

    private String bundleName;
    private String bundleVersion;
    private String bundleContent;
    private String bundleUrl;
}
