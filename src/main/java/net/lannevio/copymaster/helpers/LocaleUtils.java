package net.lannevio.copymaster.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the app shows. The choice is kept in the app's preferences under "LANGUAGE_TYPE"
 * as "SC", "TC" or "EN" ("SC" when none is stored); the code the app and the gateway use is its
 * lower case: "sc", "tc" or "en".
 */
public final class LocaleUtils {

    public static final String KEY_LANGUAGE_TYPE = "LANGUAGE_TYPE";

    private static Context appContext;

    private LocaleUtils() {
    }

    /** Remembers the application and applies the saved language to it. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        applyLocale(appContext);
    }

    /** "sc", "tc" or "en"; "sc" before {@link #init}. */
    public static String getLanguageCode() {
        String type = appContext == null ? "SC"
                : PreferenceDelegate.prefs(appContext).getString(KEY_LANGUAGE_TYPE, "SC");
        return type.toLowerCase(Locale.ROOT);
    }

    /** The Locale of the saved language. */
    public static Locale getLocale() {
        switch (getLanguageCode()) {
            case "tc":
                return Locale.TRADITIONAL_CHINESE;
            case "en":
                return Locale.ENGLISH;
            default:
                return Locale.SIMPLIFIED_CHINESE;
        }
    }

    /** Applies the saved language to the resources of context (call before setContentView). */
    public static void applyLocale(Context context) {
        apply(context, getLocale());
    }

    /** Saves langType ("SC", "TC" or "EN") and applies locale to context and the application. */
    public static void applyLocale(Context context, Locale locale, String langType) {
        PreferenceDelegate.prefs(context.getApplicationContext()).edit().putString(KEY_LANGUAGE_TYPE, langType).apply();
        apply(context, locale);
        if (appContext != null && appContext != context) {
            apply(appContext, locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
