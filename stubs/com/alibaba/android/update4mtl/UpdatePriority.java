/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update4mtl;

/** Priorities of an update as the check answer names them ("priority"). */
public enum UpdatePriority {
    PRI_NORMAL_TYPE("normal"),
    SILENT_TYPE("silent"),
    FORCE_WHEN_WIFI_TYPE("force_when_wifi"),
    FORCE_TYPE("force"),
    SILENT_A_TYPE("silent_a"),
    SILENT_B_TYPE("silent_b"),
    NOT_DISTURB_A_TYPE("not_disturb_a"),
    NOT_DISTURB_B_TYPE("not_disturb_b");

    private final String value;

    UpdatePriority(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
