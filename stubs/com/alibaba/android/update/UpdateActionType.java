/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update;

/** What UpdateService does with a download; toString() is the intent action. */
public enum UpdateActionType {
    /** Download only; the app installs later. */
    ACTION_DOWNLOAD_SILENT,
    /** Download, then open the installer. */
    ACTION_DOWNLOAD_INSTALL;

    @Override
    public String toString() {
        return "com.alibaba.android.update." + name();
    }
}
