/*
 * Makes three login-related requests to paths under SdkCore.getBaseUrl() over HttpURLConnection.
 * Each public method returns at once after posting a Runnable to ThreadDispatcher's WORKER_THREAD.
 * That Runnable builds a form body, passing user-supplied values through
 * SecureEncryptor.encryptUrlParam, writes the body, reads the response code and parses a 200 body
 * with AuthResponse.parse. Every outcome, including thrown exceptions, is reported only through
 * EventBus.dispatchLoginResult, so callers must register a LoginResultListener to learn the
 * result. The code request tags its results sms_code, and both logins tag theirs uc.
 */
package com.cyrano.socialsdk.login;

import com.cyrano.socialsdk.SdkCore;
import com.cyrano.socialsdk.SocialManager;
import com.cyrano.socialsdk.event.EventBus;
import com.cyrano.socialsdk.event.LoginResult;
import com.cyrano.socialsdk.support.AuthResponse;
import com.cyrano.socialsdk.support.SecureEncryptor;
import com.cyrano.socialsdk.support.ThreadDispatcher;
import com.cyrano.socialsdk.util.Logger2;
import com.cyrano.socialsdk.util.StreamUtils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class LoginApi {

    /**
     * Requests a code for the given phone number. The result carries type sms_code and never a
     * token, and its result is 0 when the parsed status is 0.
     */
    public static void sendSmsCode(final String phone) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so that the finally block can disconnect it; it stays
                // null if openConnection throws.
                HttpURLConnection connection = null;
                try {
                    String urlStr = SdkCore.getBaseUrl() + "login/sendSmsCodeForLogin";
                    Logger2.debug("request IDCode, url:%s", urlStr);
                    connection = SdkCore.openConnection(urlStr);
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    // Every pair is appended with a leading '&', so the body itself starts with
                    // '&', e.g.
                    // &p=<platformId>&format=json&mobile=<encrypted>&clientInfo=<encrypted>.
                    StringBuffer params = new StringBuffer();
                    // The platform id and clientInfo are read from SocialManager.getConfig() when
                    // the Runnable runs, not when sendSmsCode is called.
                    params.append("&p=").append(SocialManager.getConfig().getPlatformId());
                    params.append("&format=").append("json");
                    params.append("&mobile=").append(SecureEncryptor.encryptUrlParam(phone));
                    params.append("&clientInfo=").append(SecureEncryptor.encryptUrlParam(
                        SocialManager.getConfig().getClientExtras()));
                    String paramsStr = params.toString();
                    // Empties the buffer once its text is copied; from here on, only paramsStr is
                    // logged and written.
                    params.delete(0, params.length());
                    Logger2.debug("request IDCode, form:" + paramsStr);
                    os.write(paramsStr.getBytes("UTF-8"));
                    os.flush();
                    // The body must be fully written before getResponseCode, which completes the
                    // request and reads the reply status.
                    os.close();

                    int responseCode = connection.getResponseCode();
                    // Only HTTP 200 is parsed; any other status, say 404, becomes a LoginResult of
                    // type sms_code with result 404 and an "http error" exception.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String jsonStr = StreamUtils.readToString(connection.getInputStream(), true);
                        Logger2.debug("request IDCode, result:%s", jsonStr);
                        JSONObject json = new JSONObject(jsonStr);
                        AuthResponse.AuthResult result = AuthResponse.parse(json);
                        // A parsed status of 0 is success; otherwise the response's code becomes
                        // the result and its errorMessage becomes the exception text.
                        if (result.status == 0) {
                            EventBus.getInstance().dispatchLoginResult(
                                    new LoginResult("sms_code", 0));
                        } else {
                            EventBus.getInstance().dispatchLoginResult(
                                    new LoginResult("sms_code", result.code,
                                            new Exception(result.errorMessage)));
                        }
                    } else {
                        EventBus.getInstance().dispatchLoginResult(
                            new LoginResult("sms_code", responseCode, new Exception("http error")));
                    }
                } catch (Exception e) {
                    // Any failure, whether from I/O, JSON parsing or AuthResponse, is reported
                    // with result 2 and the exception itself attached.
                    Logger2.error(e, "request IDCode send failed");
                    EventBus.getInstance().dispatchLoginResult(
                        new LoginResult("sms_code", 2, e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Logs in with a phone number and the received code. The flow matches sendSmsCode with added v
     * and smsCode fields, and results are tagged uc.
     */
    public static void loginByPhone(final String phone, final String smsCode) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                try {
                    String loginUrl = SdkCore.getBaseUrl() + "login/loginWithSmsCode";
                    Logger2.debug("login UC by phone, url:%s", loginUrl);
                    HttpURLConnection connection = SdkCore.openConnection(loginUrl);
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    StringBuffer params = new StringBuffer();
                    params.append("&p=").append(SocialManager.getConfig().getPlatformId());
                    params.append("&format=").append("json");
                    // v=2 is sent by both login calls but not by sendSmsCode.
                    params.append("&v=").append(2);
                    params.append("&mobile=").append(SecureEncryptor.encryptUrlParam(phone));
                    params.append("&smsCode=").append(SecureEncryptor.encryptUrlParam(smsCode));
                    params.append("&clientInfo=").append(SecureEncryptor.encryptUrlParam(
                        SocialManager.getConfig().getClientExtras()));
                    String paramsStr = params.toString();
                    params.delete(0, params.length());
                    os.write(paramsStr.getBytes("UTF-8"));
                    os.flush();

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String jsonStr = StreamUtils.readToString(connection.getInputStream(), true);
                        Logger2.debug("login UC by phone, result:%s", jsonStr);
                        JSONObject json = new JSONObject(jsonStr);
                        AuthResponse.AuthResult result = AuthResponse.parse(json);
                        if (result.status == 0) {
                            Logger2.debug("login UC by phone succeed");
                            // On success, the parsed token goes into LoginResult's token, and
                            // result.extToken goes into the slot read back by getUserId.
                            EventBus.getInstance().dispatchLoginResult(
                                    new LoginResult("uc", 0, result.token, result.extToken));
                        } else {
                            EventBus.getInstance().dispatchLoginResult(
                                    new LoginResult("uc", result.code,
                                            new Exception(result.errorMessage)));
                        }
                    } else {
                        // A non-200 status is reported as the result value itself, e.g. 503 with
                        // an "http error" exception.
                        Logger2.debug("login UC failed:" + responseCode);
                        EventBus.getInstance().dispatchLoginResult(
                            new LoginResult("uc", responseCode, new Exception("http error")));
                    }
                } catch (Exception e) {
                    // Exceptions thrown anywhere in the try, including a failed parse, become
                    // result 2.
                    Logger2.error(e, "login UC by phone failed");
                    EventBus.getInstance().dispatchLoginResult(
                        new LoginResult("uc", 2, e));
                }
            }
        });
    }

    /**
     * Logs in with an account name and password. The request shape and result handling match
     * loginByPhone, with loginName and passWd in place of mobile and smsCode.
     */
    public static void loginByPassword(final String loginName, final String password) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.WORKER_THREAD, new Runnable() {
            @Override
            public void run() {
                try {
                    String urlStr = SdkCore.getBaseUrl() + "login/loginByUserPassWd";
                    Logger2.debug("login UC, url:%s", urlStr);
                    HttpURLConnection connection = SdkCore.openConnection(urlStr);
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    StringBuffer params = new StringBuffer();
                    params.append("&p=").append(SocialManager.getConfig().getPlatformId());
                    params.append("&format=").append("json");
                    params.append("&v=").append(2);
                    // Both credentials pass through SecureEncryptor.encryptUrlParam before they
                    // are placed in the body.
                    params.append("&loginName=").append(SecureEncryptor.encryptUrlParam(loginName));
                    params.append("&passWd=").append(SecureEncryptor.encryptUrlParam(password));
                    params.append("&clientInfo=").append(SecureEncryptor.encryptUrlParam(
                        SocialManager.getConfig().getClientExtras()));
                    String paramsStr = params.toString();
                    params.delete(0, params.length());
                    os.write(paramsStr.getBytes("UTF-8"));
                    os.flush();

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String jsonStr = StreamUtils.readToString(connection.getInputStream(), true);
                        Logger2.debug("login UC, result:%s", jsonStr);
                        JSONObject json = new JSONObject(jsonStr);
                        AuthResponse.AuthResult result = AuthResponse.parse(json);
                        if (result.status == 0) {
                            Logger2.debug("login UC succeed");
                            // This uses the same uc type as the phone login, so a listener cannot
                            // tell the two login methods apart from the result alone.
                            EventBus.getInstance().dispatchLoginResult(
                                    new LoginResult("uc", 0, result.token, result.extToken));
                        } else {
                            EventBus.getInstance().dispatchLoginResult(
                                    new LoginResult("uc", result.code,
                                            new Exception(result.errorMessage)));
                        }
                    } else {
                        Logger2.debug("login UC failed:" + responseCode);
                        EventBus.getInstance().dispatchLoginResult(
                            new LoginResult("uc", responseCode, new Exception("http error")));
                    }
                } catch (Exception e) {
                    Logger2.error(e, "login UC failed");
                    EventBus.getInstance().dispatchLoginResult(
                            new LoginResult("uc", 2, e));
                }
            }
        });
    }
}
