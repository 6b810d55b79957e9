/*
 * Stand-in for the NoHttp library, which no package registry serves: the status and body of an
 * answer (status 0 when no answer came).
 */
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final int code;
    private final T result;

    Response(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public T get() {
        return result;
    }

    boolean isSucceed() {
        return code >= 200 && code < 300;
    }
}
