// Stand-in for OkGo 3.x (not served here): the body as a string. Imported obfuscated as f.l.a.f.e_2
// (onSuccess = b).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback implements Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return response.body() == null ? null : response.body().string();
    }

    @Override
    public void onError(Response<String> response) { }
}
