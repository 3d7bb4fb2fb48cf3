package net.lannevio.copymaster.common.config;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app ids and keys of the share targets, filled from the remote configuration, and the WeChat
 * API registered with the WeChat id.
 */
public final class ShareConfig {
    public static String wechatId = "";
    public static String wechatKey = "";
    public static String qqId = "";
    public static String qqKey = "";
    public static String sinaId = "";
    public static String sinaKey = "";
    public static IWXAPI api;

    private ShareConfig() {
    }

    public static void init(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), wechatId, true);
        api.registerApp(wechatId);
    }
}
