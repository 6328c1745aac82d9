/* Stand-in for UTDevice under its com.ut.device name (see com.ta.utdid2.device.UTDevice): the same stable
 * per-install id. See README, "Stand-ins". */
package com.ut.device;

import android.content.Context;

public class UTDevice {
    public static String getUtdid(Context context) {
        return com.ta.utdid2.device.UTDevice.getUtdid(context);
    }
}
