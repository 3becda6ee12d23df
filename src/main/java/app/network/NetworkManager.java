/*
 * Holds the app's network settings as a static Request2 and the Application given to `init`. When
 * no config has been set, each read builds a new default Request2, which is not stored. The
 * accessors read through `getConfig`. The setters replace the immutable config by copying it with
 * `toBuilder`, changing one field and building again.
 */
package app.network;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;

import app.network.http.CookieJar2;
import app.util2.CommonUtils2;
import app.util2.SharedPrefs;

import java.util.Locale;
import java.util.Objects;

public class NetworkManager {

    public final static String PREF_NAME = "_app_network";
    public final static String KEY_ACCEPT_LANGUAGE = "accept_language";
    public static Request2 config;
    public static Application application;

    public static void init(Application context, Request2 setup) {
        application = context;
        config = setup;
    }

    public static Request2 getConfig() {
        // While `config` is null, every call builds a separate default, each with its own
        // DefaultHeaderFactory and CookieStore instances.
        return config == null ? createDefaultConfig() : config;
    }

    public static CookieJar2 getCookieJar() {
        return getConfig().getCookieJar();
    }

    public static String getSystemLanguage() {
        Configuration sysConfig = Resources.getSystem().getConfiguration();
        LocaleListCompat localeList = ConfigurationCompat.getLocales(sysConfig);
        // The first entry of the system locale list, in Locale.toString form, e.g. "en_US".
        Locale locale = localeList.get(0);
        return locale.toString();
    }

    public static Request2 createDefaultConfig() {
        return new Request2
                .RequestBuilder()
                .setBaseUrl(getUserAgent())
                .setAppKey(getSystemLanguage())
                .setHeaderFactory(new DefaultHeaderFactory())
                .setCookieJar(new CookieStore())
                .build();
    }

    public static String getUserAgent() {
        // Returns null when the http.agent property is unset.
        return System.getProperty("http.agent");
    }

    public static HeaderFactory getHeaderFactory() {
        return getConfig().getHeaderFactory();
    }

    public static String getBaseUrl() {
        return getConfig().getBaseUrl();
    }

    public static boolean isUseCookies() {
        return getConfig().isUseCookies();
    }

    public static void setBaseUrl(String baseUrl) {
        // If config was null, this stores a copy of the default, so the default's values stay
        // fixed from then on.
        config = getConfig().toBuilder().setBaseUrl(baseUrl).build();
    }

    public static String getAppKey() {
        return getConfig().getAppKey();
    }

    public static void setAcceptLanguage(String appKey) {
        setAcceptLanguage(appKey, false);
    }

    public static void setAcceptLanguage(String appKey, boolean forceOverride) {
        // Does nothing before `init`, for a blank value, or when the value equals the current
        // appKey. With forceOverride, the value is saved to preferences and applied. Without it,
        // the value is applied only when no value is saved yet: with "en" saved, a non-forced "fr"
        // is ignored, while a forced "fr" overwrites the saved value and applies.
        if (application == null) return;
        if (CommonUtils2.isNotBlank(appKey) && !Objects.equals(getAppKey(), appKey)) {
            if (forceOverride) {
                SharedPrefs.putString(application, PREF_NAME, KEY_ACCEPT_LANGUAGE, appKey);
            }

            String savedAcceptLanguage = SharedPrefs.getString2(application, PREF_NAME, KEY_ACCEPT_LANGUAGE, null);
            if (forceOverride || CommonUtils2.isBlank(savedAcceptLanguage)) {
                config = getConfig().toBuilder().setAppKey(appKey).build();
            }
        }
    }
}
