/*
 * Stand-in for the NoHttp library, which no package registry serves.
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
