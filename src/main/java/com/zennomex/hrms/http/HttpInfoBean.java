package com.zennomex.hrms.http;

/**
 * One request: a path relative to the server's base URL, GET or POST, the bearer token (may be
 * empty) and a JSON body (form fields for OkHttpClientManager.postFormAsyn).
 */
public class HttpInfoBean {
    private String url;
    private String method;
    private String token;
    private String body;

    public HttpInfoBean(String url, String method, String body) {
        this(url, method, null, body);
    }

    public HttpInfoBean(String url, String method, String token, String body) {
        this.url = url;
        this.method = method;
        this.token = token;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return method + " " + url + " " + body;
    }
}
