/*
 * Adds the same set of headers to every request sent through the shared OkHttp client. It takes
 * the login type from App, so guests send "0", and the language from LocaleUtils, then passes the
 * rebuilt request on.
 */
package net.lannevio.copymaster.basic;

import java.io.IOException;

import net.lannevio.copymaster.helpers.LocaleUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(final Chain chain) throws IOException {
        // The original request is left as it is; the added headers go on a copy built from it.
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder()
                .addHeader("loginType", App.getInstance().getLoginType())
                .addHeader("lang", LocaleUtils.getLanguageCode())
                .addHeader("device", "Android")
                .addHeader("appVersion", "2.5")
                .addHeader("version", "2.3.47");
        Request newRequest = requestBuilder.build();
        return chain.proceed(newRequest);
    }
}
