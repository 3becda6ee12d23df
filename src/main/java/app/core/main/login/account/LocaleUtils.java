package app.core.main.login.account;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app's texts are shown in.
 */
public class LocaleUtils {

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
