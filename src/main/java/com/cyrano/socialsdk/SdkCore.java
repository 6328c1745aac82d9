/*
 * Talks to the account server through form POSTs over HttpURLConnection. getBaseUrl picks the host
 * from the configured Mode, and openConnection prepares a POST connection to a path under it.
 * loginWithThirdParty, logout and reportEvent each build a form, post it on ThreadDispatcher's
 * worker thread and read the status. Only the login reports back, by calling its LoginCallback on
 * that worker thread; logout and event reporting just log the outcome. All three read the platform
 * id and client extras from SocialManager.getConfig(), so the config must be set before any call.
 */
package com.cyrano.socialsdk;

import com.cyrano.client.http.ServerSetting;
import com.cyrano.socialsdk.event.LoginResult;
import com.cyrano.socialsdk.support.AuthResponse;
import com.cyrano.socialsdk.support.SecureEncryptor;
import com.cyrano.socialsdk.support.ThreadDispatcher;
import com.cyrano.socialsdk.util.Logger2;
import com.cyrano.socialsdk.util.StreamUtils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SdkCore {

    /**
     * REL and PUB map to their own hosts. Every other mode, including TES and a null mode, maps to
     * the test host.
     */
    public static String getBaseUrl() {
        SocialConfig.Mode mode = SocialManager.getConfig().getMode();
        if (SocialConfig.Mode.REL.equals(mode)) {
            return "https://passport.example/";
        } else if (SocialConfig.Mode.PUB.equals(mode)) {
            return "https://pub.passport.example/";
        } else {
            return "https://test-passport.example/";
        }
    }

    /**
     * Form POST with 8000 ms to connect and 8000 ms per read. The URL goes through
     * ServerSetting.rewrite, so the local replacement server can answer it when set.
     */
    public static HttpURLConnection openConnection(String url) throws Exception {
        URL realUrl = new URL(ServerSetting.rewrite(url));
        HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
        conn.setDoInput(true);
        // Output must be enabled for callers to write the form body. The request is sent at the
        // latest when getResponseCode is called.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return conn;
    }

    public static void loginWithThirdParty(final String type, final String openId, final String token, final ProxyActivity.LoginCallback callback) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                try {
                    // Each path is appended to the base URL, and every base URL ends with a slash.
                    String url = getBaseUrl() + "login/loginWithThirdPartyAccount";
                    Logger2.debug("login 3party, url:%s", url);

                    HttpURLConnection conn = openConnection(url);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    // Each field is appended as &name=value, so the body starts with an ampersand.
                    StringBuffer sb = new StringBuffer();
                    sb.append("&p=").append(SocialManager.getConfig().getPlatformId());
                    sb.append("&format=").append("json");
                    sb.append("&v=").append(2);
                    sb.append("&thirdPartyName=").append(type);
                    // openId, token and client extras go through SecureEncryptor.encryptUrlParam
                    // instead of URLEncoder.
                    sb.append("&openId=").append(SecureEncryptor.encryptUrlParam(openId));
                    sb.append("&thirdPartyToken=").append(SecureEncryptor.encryptUrlParam(token));
                    sb.append("&clientInfo=").append(SecureEncryptor.encryptUrlParam(SocialManager.getConfig().getClientExtras()));
                    String form = sb.toString();
                    sb.delete(0, sb.length());

                    Logger2.debug("login 3party, form length:" + form.length());

                    out.write(form.getBytes("UTF-8"));
                    out.flush();

                    // Sends the request if it has not gone yet, then blocks up to the read timeout
                    // for the status line.
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        String result = StreamUtils.readToString(conn.getInputStream(), true);
                        Logger2.debug("login 3party, result received");

                        // The body is parsed as JSON. Status 0 counts as success and carries token
                        // and extToken, and any other status carries a code and errorMessage.
                        AuthResponse.AuthResult authResult = AuthResponse.parse(new JSONObject(result));
                        if (authResult.status == 0) {
                            Logger2.debug("login 3party, token received");
                            if (callback != null) {
                                callback.onLoginResult(new LoginResult(type, 0, authResult.token, authResult.extToken));
                            }
                        } else {
                            if (callback != null) {
                                Logger2.debug("login 3party failed");
                                callback.onLoginResult(new LoginResult(type, authResult.code, new Exception(authResult.errorMessage)));
                            }
                        }
                    } else {
                        if (callback != null) {
                            Logger2.debug("login 3party failed:" + code);
                            // An HTTP failure reports the status itself as the result code, so an
                            // HTTP 500 becomes LoginResult code 500.
                            callback.onLoginResult(new LoginResult(type, code, new Exception("http error")));
                        }
                    }
                } catch (Exception e) {
                    Logger2.error(e, "login 3party failed");
                    if (callback != null) {
                        // Any exception, including a JSON parse error or a socket timeout, is
                        // reported with code 2 and the exception itself.
                        callback.onLoginResult(new LoginResult(type, 2, e));
                    }
                }
            }
        });
    }

    public static void logout(final String token, final String extToken) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                try {
                    String url = getBaseUrl() + "login/logout";
                    Logger2.debug("logout, url:%s", url);

                    HttpURLConnection conn = openConnection(url);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    StringBuffer sb = new StringBuffer();
                    sb.append("&p=").append(SocialManager.getConfig().getPlatformId());
                    sb.append("&format=").append("json");
                    sb.append("&v=").append(2);
                    // token and extToken are only URL-encoded here, unlike the encrypted identity
                    // fields in the login form.
                    sb.append("&token=").append(URLEncoder.encode(token, "UTF-8"));
                    sb.append("&extToken=").append(URLEncoder.encode(extToken, "UTF-8"));
                    sb.append("&clientInfo=").append(SecureEncryptor.encryptUrlParam(SocialManager.getConfig().getClientExtras()));
                    String form = sb.toString();
                    sb.delete(0, sb.length());

                    Logger2.debug("logout, form length:" + form.length());

                    out.write(form.getBytes("UTF-8"));
                    out.flush();

                    int code = conn.getResponseCode();
                    // Only the status is checked, and the response body is never read.
                    if (code == HttpURLConnection.HTTP_OK) {
                        Logger2.debug("logout succeed");
                    } else {
                        Logger2.debug("logout failed:%d", code);
                    }
                } catch (Exception e) {
                    Logger2.error(e, "logout failed");
                }
            }
        });
    }

    /**
     * 上传事件: fire-and-forget like logout; the outcome is only logged.
     */
    public static void reportEvent(final String event, final String feature) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                try {
                    String url = getBaseUrl() + "login/reportEvent";
                    Logger2.debug("report event, url:%s", url);

                    HttpURLConnection conn = openConnection(url);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    StringBuffer sb = new StringBuffer();
                    sb.append("&p=").append(SocialManager.getConfig().getPlatformId());
                    sb.append("&format=").append("json");
                    // The event form has no v field, unlike the login and logout forms.
                    sb.append("&event=").append(URLEncoder.encode(event, "UTF-8"));
                    sb.append("&feature=").append(URLEncoder.encode(feature, "UTF-8"));
                    sb.append("&clientInfo=").append(SecureEncryptor.encryptUrlParam(SocialManager.getConfig().getClientExtras()));
                    out.write(sb.toString().getBytes("UTF-8"));
                    out.flush();

                    // getResponseCode both sends the request and supplies the status that gets
                    // logged.
                    Logger2.debug("report event, code:%d", conn.getResponseCode());
                } catch (Exception e) {
                    Logger2.error(e, "report event failed");
                }
            }
        });
    }

}
