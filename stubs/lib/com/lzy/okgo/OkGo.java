// Stand-in for OkGo 3.x (com.lzy.net:okgo, not served here) over OkHttp 4: GET requests whose
// callbacks run on the main thread. The app imports it obfuscated as f.l.a.b_2 (get = b).
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static <T> GetRequest<T> get(String url) { return new GetRequest<>(CLIENT, url); }
}
