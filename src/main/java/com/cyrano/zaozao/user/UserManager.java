/*
 * Keeps the signed-in session: the two tokens and the server's user record live in
 * PreferenceStore, and currentUser caches the parsed record in memory. login stores the tokens,
 * clears the old user and fetches the new one with announceLogin set, so Event(1) and the push
 * alias follow the reply. fetchUserInfo refreshes quietly, and syncUcData refreshes after a
 * server-side sync. logout, and a 2002 reply while tokens are stored, clear tokens and user and
 * post Event(2). saveUser is the one writer of KEY_USER in this class, and it always sets the
 * cache from the same text, so the two match.
 */
package com.cyrano.zaozao.user;

import android.text.TextUtils;

import com.cyrano.client.event.Event;
import com.cyrano.client.event.EventBus;
import com.cyrano.client.config.push.PushHolder;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.manager.PreferenceStore;
import com.cyrano.client.util.Logger2;
import com.cyrano.socialsdk.SdkCore;
import com.cyrano.zaozao.api.ApiResponse;
import com.cyrano.zaozao.api.RequestExecutor;
import com.cyrano.zaozao.api.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user: tokens (kept in PreferenceStore) and the user info the server gives for them.
 * login posts Event(1), logout Event(2) on the app's EventBus; the user's ucid is the push alias
 * from sign-in to sign-out. ApiHttpClient adds the tokens to
 * every request, so the user calls carry them.
 */
public class UserManager {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXT_TOKEN = "ext_token";
    private static final String KEY_USER = "user_info";

    private static final String URL_USER_INFO = "https://app.example/user/getUserInfo";
    private static final String URL_SYNC_UC = "https://app.example/user/syncUcData";

    /**
     * Lazily filled from KEY_USER by getCurrentUser and replaced by saveUser; both are static
     * synchronized on the class, so they never interleave.
     */
    private static User currentUser;

    private UserManager() {
    }

    /**
     * Holder idiom: INSTANCE is built by the JVM when this nested class is first initialised, on
     * the first getInstance call.
     */
    private static class Holder {
        private static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Both tokens must be non-empty; a pair with one empty token counts as signed out, so logout
     * then skips the passport call and fetchUserInfo sends no request.
     */
    public static boolean hasTokens() {
        return !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getExtToken());
    }

    public static String getToken() {
        return PreferenceStore.getInstance().getString(KEY_TOKEN, "");
    }

    public static String getExtToken() {
        return PreferenceStore.getInstance().getString(KEY_EXT_TOKEN, "");
    }

    /**
     * Never null: without a stored user the fields are empty.
     */
    public static synchronized User getCurrentUser() {
        // A null check is enough here because saveUser never stores null: parse always returns a
        // User, even for empty or bad text.
        if (currentUser == null) {
            currentUser = User.parse(PreferenceStore.getInstance().getString(KEY_USER, ""));
        }
        return currentUser;
    }

    public String getUserKey() {
        return getCurrentUser().getUserKey();
    }

    /**
     * Stores the tokens of a sign-in and loads the user info, then posts Event(1) (the listeners
     * read the user id).
     */
    public static void login(String token, String extToken) {
        PreferenceStore.getInstance().setString(KEY_TOKEN, token);
        PreferenceStore.getInstance().setString(KEY_EXT_TOKEN, extToken);
        // The previous account's record is wiped before the request, so until the reply arrives
        // getCurrentUser returns an empty user rather than the old one.
        saveUser(null);
        // With announceLogin true, Event(1) is posted whether the request succeeds or fails, and
        // the ucid becomes the push alias only on status 0.
        fetch(true);
    }

    /**
     * Ends the session at the passport server, forgets tokens and user, posts Event(2).
     */
    public static void logout() {
        // The passport call needs the tokens, so it runs before they are blanked below.
        if (hasTokens()) {
            SdkCore.logout(getToken(), getExtToken());
        }
        // The alias is removed before saveUser(null) wipes the ucid it is read from; reversing the
        // order would leave the alias in place.
        if (!TextUtils.isEmpty(getCurrentUser().getUcid())) {
            PushHolder.getInstance().getImpl().removeAlias(getCurrentUser().getUcid());
        }
        PreferenceStore.getInstance().setString(KEY_TOKEN, "");
        PreferenceStore.getInstance().setString(KEY_EXT_TOKEN, "");
        saveUser(null);
        EventBus.getInstance().postEvent(new Event(2));
    }

    /**
     * Loads the user of the stored tokens. A reply with ret 2002 (not signed in) ends the session.
     */
    public static void fetchUserInfo() {
        if (hasTokens()) {
            fetch(false);
        }
    }

    private static void fetch(final boolean announceLogin) {
        RequestExecutor.execute(new HttpRequest(URL_USER_INFO, HttpRequest.Method.POST), new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                // status 0 means success; the new record replaces the cache first, so the alias
                // and the Event(1) listeners read the new ucid and user id.
                if (response.status == 0) {
                    saveUser(response.data);
                    if (announceLogin && !TextUtils.isEmpty(getCurrentUser().getUcid())) {
                        PushHolder.getInstance().getImpl().addAlias(getCurrentUser().getUcid());
                    }
                } else if (response.ret == 2002 && hasTokens()) {
                    logout();
                    // Returning here keeps Event(1) from following the Event(2) that logout just
                    // posted.
                    return;
                }
                // Also reached on error replies other than a handled 2002, so a login is always
                // announced, even when the user info could not be loaded.
                if (announceLogin) {
                    EventBus.getInstance().postEvent(new Event(1));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger2.error("fetchUserInfo failed [%d]:%s", errorCode, errorMsg);
                // A login still gets Event(1) when the request fails, so listeners are not left
                // waiting; the user stays the empty one set by login.
                if (announceLogin) {
                    EventBus.getInstance().postEvent(new Event(1));
                }
            }
        });
    }

    /**
     * Asks the server to take over the UC account's data (e.g. a phone just bound), then reloads
     * the user.
     */
    public static void syncUcData() {
        if (!hasTokens()) {
            return;
        }
        RequestExecutor.execute(new HttpRequest(URL_SYNC_UC, HttpRequest.Method.POST), new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.status == 0) {
                    // fetchUserInfo checks hasTokens again, since the tokens may have been cleared
                    // while this request ran.
                    fetchUserInfo();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger2.error("syncUcData failed [%d]:%s", errorCode, errorMsg);
            }
        });
    }

    private static synchronized void saveUser(JSONObject data) {
        // Null data, as passed by login and logout, stores an empty string, which parse turns into
        // a User with empty fields.
        PreferenceStore.getInstance().setString(KEY_USER, data == null ? "" : data.toString());
        // Parses the same text that was stored, so the cache matches what getCurrentUser would
        // load from the store after a restart.
        currentUser = User.parse(data == null ? "" : data.toString());
    }

    public static class User {
        private String userId = "";
        private String ucid = "";
        private String userKey = "";

        /**
         * Missing keys give empty strings through optString; malformed text is logged and yields
         * the empty User, so callers never get null or an exception.
         */
        static User parse(String text) {
            User user = new User();
            if (!TextUtils.isEmpty(text)) {
                try {
                    JSONObject json = new JSONObject(text);
                    user.userId = json.optString("user_id");
                    user.ucid = json.optString("ucid");
                    user.userKey = json.optString("user_key");
                } catch (JSONException e) {
                    Logger2.error("bad user info: %s", text);
                }
            }
            return user;
        }

        public String getUserId() {
            return userId;
        }

        public String getUcid() {
            return ucid;
        }

        public String getUserKey() {
            return userKey;
        }
    }
}
