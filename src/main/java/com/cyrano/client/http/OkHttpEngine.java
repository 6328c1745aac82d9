/*
 * Runs one blocking HTTP call through OkHttp and maps the reply into the app's response model. The
 * request's URL passes through the optional hook and then ServerSetting; headers, and for plain
 * requests the params, get the hook's additions before being copied onto the OkHttp request.
 * Bodies come either from the raw bytes of a BodyHttpRequest or from the params as a form. One
 * client builder is shared across calls and built into a new client on each call, so the legacy
 * TLS spec, once set on Android 4.1 to 4.4, applies to every later request. Any exception is
 * caught and comes back as a response with code -1.
 */
package com.cyrano.client.http;

import android.os.Build;
import android.text.TextUtils;

import com.cyrano.client.http.model.BinaryHttpResponse;
import com.cyrano.client.http.model.BodyHttpRequest;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;
import com.cyrano.client.util.Logger2;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * okhttp3 实现的缺省引擎
 * 
 *
 */
public class OkHttpEngine implements HttpEngine {
	/**
	 * Set only once the spec is installed, so on other Android versions the version check just
	 * repeats on each https call and changes nothing.
	 */
	private boolean tlsConfigured = false;
	private OkHttpClient.Builder clientBuilder;
	private RequestHook hook;
	
	public OkHttpEngine() {
		this.clientBuilder = new OkHttpClient.Builder();
	}

	@Override
	public void setHook(RequestHook hook) {
		this.hook = hook;
	}
	
	private void configureLegacyTls() {
		if (!tlsConfigured) {
			// API levels 16 through 19 only; newer platforms keep OkHttp's default connection
			// specs.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN 
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				tlsConfigured = true;
				
				/**
				 * 通过cipher suite列表适配不同版本android 4.x的https的兼容性
				 */
				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
					    .supportsTlsExtensions(true)
					    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
					    .cipherSuites(
								CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
								CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
								CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
								CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
								CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
								
								CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
					    		CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
					    		CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
					    		CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
					    		
					    		CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
					    		CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
					    		CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA
							)
					    .build();
				// Replaces the shared builder's spec list, so from now on this is the only spec
				// that clients built from it use.
				clientBuilder.connectionSpecs(Collections.singletonList(cs));
			}
		}
	}

	@Override
	public HttpResponse execute(HttpRequest req) {
		HttpResponse ret = null;
		Response response = null;
		
		try {
			// The https test uses the request's own URL, before the hook or ServerSetting can
			// rewrite it.
			if (req.getUrl().startsWith("https://")) {
				configureLegacyTls();
			}
			
			String actualUrl = req.getUrl();
			if (hook != null) {
				actualUrl = hook.rewriteUrl(actualUrl);
			}
			
			Logger2.debug("start request:[%s]%s", req.getMethod().name(), actualUrl);
			// The debug line above logs the URL as the hook left it, before ServerSetting's
			// rewrite.
			actualUrl = ServerSetting.rewrite(actualUrl);
			Request.Builder requestBuilder = new Request.Builder().url(actualUrl);
			
			HashMap<String, String> headers = req.getHeaders();
			if (hook != null) {
				// The hook adds straight into the request's own map, so its headers stay on the
				// HttpRequest after this call.
				hook.addHeaders(headers);
			}
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					requestBuilder.addHeader(entry.getKey(), entry.getValue());
				}
			}
			
			RequestBody body = null;
            if (req instanceof BodyHttpRequest) {
                String ct = ((BodyHttpRequest) req).getContentType();
                // An empty content type gives a body with no media type; the bytes are sent as
                // they are.
                body = RequestBody.create(!TextUtils.isEmpty(ct) ? MediaType.parse(ct) : null,
                		((BodyHttpRequest) req).getBodyBytes());

            } else {
				// Plain requests always get a form body, attached for POST and PUT; GET sends the
				// same params in the query instead.
				FormBody.Builder bodyBuilder = new FormBody.Builder();
				// HttpUrl.get throws on an unparsable URL, which lands in the catch below and
				// yields a -1 response.
				HttpUrl.Builder query = HttpUrl.get(actualUrl).newBuilder();
				
				HashMap<String, String> params = req.getParams();
				if (hook != null) {
					hook.addFormParams(params);
				}
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						String name = entry.getKey(), value = entry.getValue();
						// Entries with an empty name or value are dropped: {a=1, b=""} sends only
						// a=1, in the form and in the query alike.
						if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
							bodyBuilder.add(name, value);
							query.addQueryParameter(name, value);
						}
					}
				}
				
				body = bodyBuilder.build();
				// Only GET swaps in the URL carrying the params; POST and PUT keep actualUrl and
				// send the params in the body.
				if (HttpRequest.Method.GET.equals(req.getMethod())) {
					requestBuilder.url(query.build());
				}
			}
			
			// GET sets no method, leaving OkHttp's default GET, so any body built above is not
			// sent.
			if (HttpRequest.Method.POST.equals(req.getMethod())) {
				requestBuilder.post(body);
			} else if (HttpRequest.Method.PUT.equals(req.getMethod())) {
				requestBuilder.put(body);
			}

			// execute() blocks the calling thread until the reply arrives.
			response = clientBuilder.build()
					.newCall(requestBuilder.build()).execute();
			
			Headers rspHeaders = response.headers();
			String contentType = rspHeaders.get("Content-Type");
			// Exact match only: a type with parameters, such as "application/octet-stream; x=1",
			// takes the text branch.
			if ("application/octet-stream".equals(contentType)) {
				BinaryHttpResponse binRet = new BinaryHttpResponse();
				ret = binRet;
				for(int i = 0; i < rspHeaders.size(); i++){
					String key = rspHeaders.name(i);
					// Headers.get returns the last value for a name, so a name sent twice passes
					// that same value twice.
					String val = rspHeaders.get(key);
                	binRet.addHeader(key, val);
                }
				binRet.setCode(response.code());
				binRet.setMessage(response.message());
				binRet.setContentLength(response.body().contentLength());
				binRet.setContentType(contentType);
				// 响应体只能读取一次
				byte[] bytes = response.body().bytes();
				// The single read of the body is kept both as raw bytes and as UTF-8 text.
				binRet.setContent(new String(bytes, Charset.forName("UTF-8")));
				binRet.setBytes(bytes);
				Logger2.debug("download:%s", ret);
			} else {
				ret = new HttpResponse();
				for(int i = 0; i < rspHeaders.size(); i++){
					String key = rspHeaders.name(i);
					String val = rspHeaders.get(key);
                	ret.addHeader(key, val);
                }
				ret.setCode(response.code());
				ret.setMessage(response.message());
				ret.setContentLength(response.body().contentLength());
				ret.setContentType(contentType);
				// string() decodes using the response's charset, or UTF-8 when none is given.
				ret.setContent(response.body().string());
				Logger2.debug("response:%s", ret);
			}
		} catch (Exception e) {
			Logger2.errorWithException(e, "request exception!!!");
			ret = new HttpResponse();
			// -1 marks a local failure, never an HTTP status, so callers can tell it apart from
			// real codes.
			ret.setCode(-1);
			ret.setMessage(e.getLocalizedMessage());
		} finally {
			// Reading the body closes it; this closes it when something failed before that.
			if (response != null) {
				response.close();
			}
		}

		return ret;
	}
}
