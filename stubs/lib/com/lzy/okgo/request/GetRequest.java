// Stand-in for OkGo 3.x (not served here): an asynchronous GET. A non-2xx status, a network failure
// or a failing convertResponse reaches onError; the callback runs on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    private final String url;

    public GetRequest(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public void execute(Callback<T> callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(Response.error(e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try (okhttp3.Response r = response) {
                    result = r.isSuccessful() ? Response.success(callback.convertResponse(r))
                            : Response.error(new IOException("HTTP " + r.code() + " for " + url));
                } catch (Throwable t) {
                    result = Response.error(t);
                }
                Response<T> done = result;
                MAIN.post(() -> {
                    if (done.isSuccessful()) {
                        callback.onSuccess(done);
                    } else {
                        callback.onError(done);
                    }
                });
            }
        });
    }
}
