package app.util2;

import java.util.Locale;

/**
 * The language the app shows.
 */
public class LanguageUtil {

    public static boolean isEnglish() {
        return "en".equals(Locale.getDefault().getLanguage());
    }
}
