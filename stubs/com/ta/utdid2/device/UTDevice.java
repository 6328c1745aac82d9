/* Stand-in for UTDevice (com.ta.utdid2, a device-id SDK, not rebuilt here): the utdid is a random id made
 * on first use and kept in the app's preferences, so it stays the same for the install. See README,
 * "Stand-ins". */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {
    private static final String PREFS = "utdid_store";
    private static final String KEY = "utdid";
    private static String cached;

    public static synchronized String getUtdid(Context context) {
        if (cached != null) {
            return cached;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            // 18 bytes give 24 Base64 characters.
            id = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            prefs.edit().putString(KEY, id).commit();
        }
        cached = id;
        return id;
    }
}
