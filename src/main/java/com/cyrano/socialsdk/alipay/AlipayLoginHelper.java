/*
 * Runs the Alipay fast login in two steps on the SDK worker thread. First it posts form fields to
 * the backend and reads an authInfo string from the reply. Then it hands that string to the Alipay
 * SDK's AuthTask and maps the returned status to an outcome. On success, the open id and auth code
 * go to SdkCore.loginWithThirdParty together with the same callback. A backend error, a cancel or
 * a failed authorisation goes straight to the callback under the key alipay_fast_login.
 */
package com.cyrano.socialsdk.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.cyrano.socialsdk.ProxyActivity;
import com.cyrano.socialsdk.SdkCore;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.socialsdk.alipay.result.AlipayAuthResult;
import com.cyrano.socialsdk.event.LoginResult;
import com.cyrano.socialsdk.support.AuthResponse;
import com.cyrano.socialsdk.support.SecureEncryptor;
import com.cyrano.socialsdk.support.ThreadDispatcher;
import com.cyrano.socialsdk.util.Logger2;
import com.cyrano.socialsdk.util.StreamUtils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

/**
 * @pay相关业务调用
 * <p>
 */
public class AlipayLoginHelper {

    /**
     * 开始网络请求获取IDCode
     */
    public static void requestAlipayAuthInfo(final Activity activity,
                                            final ProxyActivity.LoginCallback callback) {
        // Network I/O runs on the single worker thread, so the callback is reached from there, not
        // from the UI thread.
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the finally block can disconnect it however the
                // request ends.
                HttpURLConnection urlConnection = null;
                try {
                    String url = SdkCore.getBaseUrl() + "login/getThirdPartyFastLoginAuthInfo";
                    Logger2.debug("request IDCode, url:%s", url);
                    urlConnection = SdkCore.openConnection(url);
                    DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                    StringBuffer sb = new StringBuffer();
                    // Each field is written as name=value with a leading &. Only clientInfo goes
                    // through the encryptor, which URL-encodes its output but returns the extras
                    // unchanged when it cannot encrypt.
                    sb.append("&p=").append(SocialManager.getConfig().getPlatformId());
                    sb.append("&format=").append("json");
                    sb.append("&thirdPartyName=").append("alipay");
                    sb.append("&clientInfo=").append(SecureEncryptor.encryptUrlParam(SocialManager.getConfig().getClientExtras()));
                    final String data = sb.toString();
                    sb.delete(0, sb.length());
                    Logger2.debug("request RSA, form:" + data);
                    // The body must be written and the stream closed before getResponseCode, which
                    // sends the request and waits for the reply.
                    dos.write(data.getBytes("UTF-8"));
                    dos.flush();
                    dos.close();
                    // Any status other than 200 is reported with that code, as in SdkCore.
                    int code = urlConnection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        String result = StreamUtils.readToString(urlConnection.getInputStream(), true);
                        Logger2.debug("request RSA, result:%s", result);
                        JSONObject jo = new JSONObject(result);
                        // Only authInfo is used from the parsed reply. If the key is missing it
                        // becomes an empty string, which is still passed to the Alipay SDK.
                        final AuthResponse.AuthResult authResult = AuthResponse.parse(jo);

                        // This runs on the worker thread, so runOnThread in startAlipaySdkLogin
                        // runs the task inline instead of posting it.
                        startAlipaySdkLogin(authResult.authInfo, activity, callback);

                    } else {
                        callback.onLoginResult(new LoginResult("alipay_fast_login", code, new Exception("http error")));
                    }
                } catch (Exception e) {
                    Logger2.error(e, "request RSA send failed");
                    // Any exception, such as an I/O error or a reply that is not JSON, is reported
                    // with code 2.
                    callback.onLoginResult(new LoginResult("alipay_fast_login", 2, e));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }


        });
    }

    /**
     * 唤起支付宝授权登录
     *
     * @param authInfo 服务端获取
     */
    public static void startAlipaySdkLogin(final String authInfo, final Activity activity,
                                          final ProxyActivity.LoginCallback callback) {
        // Keeps the AuthTask call off the UI thread. When reached from requestAlipayAuthInfo, the
        // task runs at once on the same worker thread.
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(
                        activity);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);
                // 解析result
                AlipayAuthResult authResult = new AlipayAuthResult(result, true);
                // 判断resultStatus 为"9000"且result_code
                // 为"200"则代表授权成功
                if (TextUtils.equals(authResult.getResultStatus(), "9000")
                        && TextUtils.equals(authResult.getResultCode(), "200")) {
                    // The Alipay auth code is what goes to the backend as the access token.
                    String openId = authResult.getAlipayOpenId();
                    String accessToken = authResult.getAuthCode();
                    Logger2.debug("login Alipay succeed, openId:%s", openId);
                    // No result is sent from here on success; the callback is reached through
                    // SdkCore.
                    SdkCore.loginWithThirdParty("alipay_fast_login", openId, accessToken, callback);
                } else if (TextUtils.equals(authResult.getResultStatus(), "6001")) {
                    // 用户中途取消
                    if (null != callback) {
                        // Cancel maps to code 1, which keeps it apart from failures that carry the
                        // Alipay status number.
                        callback.onLoginResult(new LoginResult("alipay_fast_login", 1));
                    }
                } else {
                    // 其他状态值则为授权失败
                    Logger2.error("login Alipay failed, resultStatus=%s, resultCode=%s", authResult.getResultStatus(), authResult.getResultCode());
                    // Like cancel, failures reach only the callback. An empty status is sent as
                    // code 0.
                    if (null != callback) {
                        // For example, a status of "4000" gives code 4000, with the memo as the
                        // exception message.
                        callback.onLoginResult(new LoginResult("alipay_fast_login",
                                !TextUtils.isEmpty(authResult.getResultStatus()) ?
                                        Integer.parseInt(authResult.getResultStatus()) : 0,
                                new Exception(authResult.getMemo())));
                    }
                }
            }
        });
    }

}
