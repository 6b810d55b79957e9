/*
 * Stand-in for the NoHttp library, which no package registry serves: only what the app calls,
 * doing real HTTP with HttpURLConnection.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;
import android.os.Handler;

import com.yanzhenjie.nohttp.rest.RequestQueue;

public class NoHttp {
    private static Handler mainHandler;

    /**
     * Answers of every queue are handed to the listeners on the app's main thread.
     */
    public static void initialize(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(mainHandler);
    }
}
