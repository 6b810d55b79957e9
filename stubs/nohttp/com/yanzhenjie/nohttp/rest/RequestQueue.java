/*
 * Stand-in for the NoHttp library, which no package registry serves: each queue runs its requests
 * in turn on a worker thread of its own and answers on the main thread.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final Handler mainHandler;
    private ExecutorService worker;

    public RequestQueue(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public void start() {
        worker = Executors.newSingleThreadExecutor();
    }

    public void stop() {
        worker.shutdown();
    }

    public void add(int what, StringRequest request, SimpleResponseListener<String> listener) {
        worker.execute(() -> {
            Response<String> response = request.execute();
            mainHandler.post(() -> {
                if (response.isSucceed()) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
            });
        });
    }
}
