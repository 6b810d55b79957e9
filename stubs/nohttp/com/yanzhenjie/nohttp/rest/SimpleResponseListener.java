/*
 * Stand-in for the NoHttp library, which no package registry serves.
 */
package com.yanzhenjie.nohttp.rest;

public abstract class SimpleResponseListener<T> {
    public abstract void onSucceed(int what, Response<T> response);

    public abstract void onFailed(int what, Response<T> response);
}
