/*
 * Runs an HttpRequest without blocking the caller. The engine call happens on a worker thread, and
 * the outcome is posted back to the UI thread for a ResponseListener. Transport failures reach
 * onFailure with the response code and message. Successful bodies are parsed by ResponseParser
 * while still on the worker thread, so onSuccess only receives a finished ApiResponse.
 */
package com.cyrano.zaozao.api;

import com.cyrano.client.http.HttpEngineProvider;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;
import com.cyrano.client.manager.ThreadMgr;
import com.cyrano.client.util.Logger2;

public class RequestExecutor {

    public static void execute(final HttpRequest request, final ResponseListener listener) {
        ThreadMgr.post(ThreadMgr.Type.WORKER, new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = HttpEngineProvider.getInstance().getEngine().execute(request);
                // A successful transport can still carry an application error, so onSuccess
                // receivers must check status and ret themselves.
                if (!response.isSuccessful()) {
                    // failed
                    Logger2.error("request failed!!! [%d]:%s", response.getCode(), response.getMessage());
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            // A null listener is allowed: the request still runs and its result is
                            // dropped.
                            if (listener != null) {
                                listener.onFailure(response.getCode(), response.getMessage());
                            }
                        }
                    });
                } else {
                    // success
                    final ApiResponse apiResponse = ResponseParser.parse(response.getContent());
                    ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(apiResponse);
                            }
                        }
                    });
                }
            }
        });
    }

}
