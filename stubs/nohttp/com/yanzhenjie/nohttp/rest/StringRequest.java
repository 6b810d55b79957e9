/*
 * Stand-in for the NoHttp library, which no package registry serves: a request whose answer is
 * read as text. GET sends its parameters in the query, POST as a form body.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class StringRequest {
    private final String url;
    private final RequestMethod method;
    private final StringBuilder params = new StringBuilder();

    public StringRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void add(String key, String value) {
        try {
            params.append(params.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    Response<String> execute() {
        boolean post = method == RequestMethod.POST;
        try {
            URL target = new URL(post || params.length() == 0 ? url : url + "?" + params);
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod(method.name());
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.toString().getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new Response<>(code, body.toString("UTF-8"));
        } catch (IOException e) {
            return new Response<>(0, e.toString());
        }
    }
}
