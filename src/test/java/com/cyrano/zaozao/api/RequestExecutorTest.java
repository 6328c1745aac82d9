/*
 * Sends real HTTP requests through RequestExecutor to the test server and records each callback in
 * an Answer, together with the thread it ran on. The execute helper pumps the looper until a
 * callback arrives, then checks that it came on the main thread. One test walks through a parsed
 * success, a server refusal, an HTML page, an injected 500 error and a port with nothing
 * listening. The other test feeds literal strings straight to ResponseParser.
 */
package com.cyrano.zaozao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.cyrano.client.http.ServerSetting;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.zaozao.AppRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The app's requests: each answer comes back on the UI thread, parsed, or as a failure with its code. */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {
    private static final String TABS = "https://app.example/classList/getNewTabList";

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Either response is set, or code and message are. The thread field stays null until a
     * callback runs, which is what execute waits on.
     */
    static class Answer implements ResponseListener {
        ApiResponse response;
        int code;
        String message;
        Thread thread;

        public void onSuccess(ApiResponse response) {
            this.response = response;
            thread = Thread.currentThread();
        }

        public void onFailure(int ret, String errorMsg) {
            code = ret;
            message = errorMsg;
            thread = Thread.currentThread();
        }
    }

    private static Answer execute(AppRun run, String url) {
        Answer answer = new Answer();
        RequestExecutor.execute(new HttpRequest(url, HttpRequest.Method.POST), answer);
        // Waits at most 50 rounds of 100 ms, about 5 s. If nothing arrives, thread stays null and
        // the assertSame below fails.
        for (int i = 0; i < 50 && answer.thread == null; i++) {
            run.settle(100);
        }
        assertSame(Looper.getMainLooper().getThread(), answer.thread);
        return answer;
    }

    @Test
    public void answersAreParsedOrFailWithTheirCode() throws Exception {
        AppRun run = new AppRun();
        run.launch(null);

        Answer tabs = execute(run, TABS);
        assertEquals(0, tabs.response.status);
        assertEquals(0, tabs.response.ret);
        assertEquals("", tabs.response.errorMessage);
        assertTrue(tabs.response.data.getJSONArray("list").length() > 0);

        // The server's refusal is a delivered answer: its envelope is parsed as it came.
        Answer user = execute(run, "https://app.example/user/getUserInfo");
        assertEquals(-1, user.response.status);
        assertEquals(2002, user.response.ret);
        assertEquals("请先登录", user.response.errorMessage);

        // A 2xx answer that is no JSON envelope (an HTML page) is an error response.
        Answer html = execute(run, "https://app.example/protocol/info?id=1");
        assertEquals(-1, html.response.status);
        assertEquals(-1, html.response.ret);

        // Only the next single call to this path fails. Its answer comes through onFailure with
        // the HTTP status and reason phrase, and response stays null.
        AppRun.server.failNext("/classList/getNewTabList", 1);
        Answer failed = execute(run, TABS);
        assertNull(failed.response);
        assertEquals(500, failed.code);
        assertEquals("Server Error", failed.message);

        // Nothing listening: the transport error arrives as code -1 with the exception's message.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        // The server address is a system property. The old value is saved and restored in finally,
        // so later requests, and later tests, reach the test server again.
        String setting = ServerSetting.get();
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + port);
        try {
            Answer down = execute(run, TABS);
            assertNull(down.response);
            assertEquals(-1, down.code);
            // The message must contain the port number, which shows the error came from connecting
            // to that address.
            assertTrue(down.message, down.message.contains(String.valueOf(port)));
        } finally {
            System.setProperty(ServerSetting.PROPERTY, setting);
        }
        // With the setting restored, the same request succeeds again, so the change of address
        // took effect per request.
        assertEquals(0, execute(run, TABS).response.status);
    }

    /** org.json here is Android's (android-all), so this runs in the same sandbox. */
    @Test
    public void parserKeepsTheEnvelopeWithOrWithoutData() {
        // no data field: the server's status, code and error stand, with empty data
        ApiResponse noData = ResponseParser.parse("{\"status\":-1,\"ret\":4100,\"error\":\"问题不存在\"}");
        assertEquals(-1, noData.status);
        assertEquals(4100, noData.ret);
        assertEquals("问题不存在", noData.errorMessage);
        assertEquals(0, noData.data.length());

        // When data is an array rather than an object, data comes back empty while status, ret and
        // error stay as the server sent them.
        ApiResponse listData = ResponseParser.parse("{\"status\":0,\"ret\":3,\"error\":\"x\",\"data\":[1,2]}");
        assertEquals(0, listData.status);
        assertEquals(3, listData.ret);
        assertEquals("x", listData.errorMessage);
        assertEquals(0, listData.data.length());

        // Input that does not parse as a JSON envelope gives status -1.
        assertEquals(-1, ResponseParser.parse("").status);
    }
}
