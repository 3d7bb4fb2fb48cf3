package net.lannevio.copymaster.helpers;

/** The language the app shows: "sc", "tc" or "en". */
public final class LocaleUtils {

    public static final LocaleHolder localeHolder = new LocaleHolder();

    private LocaleUtils() {
    }

    public static final class LocaleHolder {
        private String language = "en";

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }
    }
}
