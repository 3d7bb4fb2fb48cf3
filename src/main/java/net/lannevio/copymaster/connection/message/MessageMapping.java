package net.lannevio.copymaster.connection.message;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The text of a server message code: the string resource "msg_<code>" in the given language.
 */
public final class MessageMapping {
    private MessageMapping() {
    }

    /** Null when the code is null or the app has no text for it. */
    public static String getMessage(Context context, String code, Locale locale) {
        if (code == null) {
            return null;
        }
        int id = context.getResources().getIdentifier("msg_" + code, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getString(id);
    }
}
