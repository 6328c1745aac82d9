/*
 * Runs WeChat login in two stages. First, login sends an auth request and stores a result handler.
 * Later, WXCallbackActivity passes the response to onAuthResponse. On success, the returned code
 * is exchanged for an access token over HTTP on a worker thread, and the openid and token go to
 * SdkCore.loginWithThirdParty. Every failure reaches loginCallback as a LoginResult. The static
 * handler is shared by all calls, so a second login before the first answer replaces the first
 * handler.
 */
package com.cyrano.socialsdk.wechat;

import android.content.Context;

import com.cyrano.client.http.ServerSetting;
import com.cyrano.socialsdk.ProxyActivity;
import com.cyrano.socialsdk.SdkCore;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.socialsdk.event.LoginResult;
import com.cyrano.socialsdk.support.ThreadDispatcher;
import com.cyrano.socialsdk.util.Logger2;
import com.cyrano.socialsdk.util.StreamUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLogin {

    /**
     * Set by login and never cleared here. onAuthResponse drops responses while it is null, e.g.
     * before any login call.
     */
    private static ResponseCallback callback;

    /**
     * 使用微信登录
     *
     * @param context       应用程序上下文
     * @param loginCallback 登录结果回调
     */
    public static void login(Context context, final ProxyActivity.LoginCallback loginCallback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SocialManager.getConfig().getWechatScope();
        WeChatApi.createApi(context).sendReq(req);

        callback = new ResponseCallback() {
            @Override
            public void onResult(int errCode, String errStr) {
                // For ERR_OK, errStr holds the authorization code (see onAuthResponse), not an
                // error text.
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    Logger2.debug("login WeChat succeed, code:%s", errStr);
                    fetchAccessToken(buildAccessTokenUrl(errStr), loginCallback);
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    Logger2.error("login WeChat canceled");
                    if (loginCallback != null) {
                        // A cancel is reported as result code 1 with no exception.
                        loginCallback.onLoginResult(new LoginResult("wechat", 1));
                    }
                } else {
                    Logger2.error("login WeChat failed:%s", errStr);
                    if (loginCallback != null) {
                        // Any other failure keeps WeChat's own errCode and wraps errStr in an
                        // Exception.
                        loginCallback.onLoginResult(new LoginResult("wechat", errCode, new Exception(errStr)));
                    }
                }
            }
        };

    }

    /**
     * 微信异步响应时调用
     *
     * @param resp 微信返回的授权结果
     */
    public static void onAuthResponse(SendAuth.Resp resp) {
        if (callback != null) {

            // On success the code travels in the errStr slot, because ResponseCallback carries
            // only an int and a string.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                callback.onResult(resp.errCode, resp.code);
            } else {
                callback.onResult(resp.errCode, resp.errStr);
            }
        }
    }

    /**
     * 构建 Access Token 获取地址
     *
     * @param code 登录后返回的令牌
     * @return 获取地址
     */
    private static String buildAccessTokenUrl(String code) {
        // Produces a URL of the form
        // access_token?appid=<id>&secret=<secret>&code=<code>&grant_type=authorization_code.
        // Values are appended as they are, without URL encoding.
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.weixin.qq.com/sns/oauth2/access_token");
        builder.append("?appid=").append(SocialManager.getConfig().getWechatAppId());
        builder.append("&secret=").append(SocialManager.getConfig().getWechatAppSecret());
        builder.append("&code=").append(code);
        builder.append("&grant_type=authorization_code");
        return builder.toString();
    }

    /**
     * 根据 Access Token 获取地址取回授权信息
     *
     * @param url           Access Token 获取地址
     * @param loginCallback 登录结果回调
     */
    private static void fetchAccessToken(final String url, final ProxyActivity.LoginCallback loginCallback) {
        // The network call runs on the worker thread, so the error results below reach
        // loginCallback from that thread, not from the UI thread.
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.rewrite(url)).openConnection();
                    String content;
                    try {
                        content = StreamUtils.readToString(new BufferedInputStream(connection.getInputStream()), true);
                    } finally {
                        // also closes the input stream when reading fails
                        connection.disconnect();
                    }
                    try {
                        JSONObject json = new JSONObject(content);

                        // A body without access_token is treated as an error reply; its errcode
                        // and errmsg become the LoginResult's code and exception.
                        if (json.has("access_token")) {
                            String openId = json.optString("openid");
                            String token = json.optString("access_token");
                            Logger2.debug("login WeChat succeed, openId:%s", openId);
                            SdkCore.loginWithThirdParty("wechat", openId, token, loginCallback);
                        } else {
                            Logger2.error("refresh WeChat token failed");

                            if (loginCallback != null) {
                                Exception exception = new Exception(json.optString("errmsg"));
                                loginCallback.onLoginResult(new LoginResult("wechat", json.optInt("errcode"), exception));
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON reports code 2, the same code the outer
                        // catch uses for connection and read failures.
                        Logger2.error(e, "refresh WeChat token failed");

                        if (loginCallback != null) {
                            loginCallback.onLoginResult(new LoginResult("wechat", 2, e));
                        }
                    }
                } catch (Exception e) {
                    Logger2.error(e, "refresh WeChat token failed");

                    if (loginCallback != null) {
                        loginCallback.onLoginResult(new LoginResult("wechat", 2, e));
                    }
                }
            }
        });
    }
}
