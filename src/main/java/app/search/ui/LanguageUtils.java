/*
 * Keeps an app-chosen language and region in default shared preferences and pushes them into
 * Resources configurations. setLanguage applies a locale and saves it. applySavedLocale, run by
 * lifecycleCallbacks on each activity creation, reapplies the saved pair when both parts are
 * non-blank and differ from the context's current locale. wrapContext returns a context whose
 * configuration carries the saved locale, when one is stored. SDK checks pick the LocaleList APIs
 * from N, Configuration.setLocale from API 17, and the bare locale field before that.
 */
package app.search.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v4.os.ConfigurationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.common.utils.CommonUtils;
import app.util2.SharedPrefs;

import java.util.Locale;

/**
 * 语言环境类
 * 使用：
 * （1）setLanguage,本地相应字段生效，sp记录生效
 * （2）lifecycleCallbacks,在activity生成以后，重置本地语变更
 */

public class LanguageUtils {

    /**
     * (1)设置语言并记录到sp
     *
     * @param language 语言
     * @param area     地区
     */
    public static void setLanguage(Context context, String language, String area) {
        // The Locale constructor lowercases the language and uppercases the country. So
        // setLanguage(ctx, "ZH", "cn") stores "zh" and "CN".
        setLocale(context, new Locale(language, area), true);
    }

    /**
     * 获取系统配置的语言环境信息
     */
    public static Locale getDefaultLocale() {
        // Reads the system configuration, which ignores any locale this app applied to its own
        // Resources. Only the first locale in the list is returned.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }

    /**
     * 获取当前环境中的语言
     *
     * @param context 上下文
     * @return 当前上下文中的语言Locale
     */
    public static Locale getConfigLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        // From N onward only the first entry of the LocaleList is used. Older releases expose a
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        return locale;
    }

    /**
     * 获取sp中记录的语言
     *
     * @param context 上下文
     * @return sp中记录的语言
     */
    public static Locale getSavedLocale(Context context) {

        String areaKey = LanguageUtils.areaKey;
        String languageKey = LanguageUtils.languageKey;

        // Missing keys give "" for both parts. Callers decide what counts as set by checking for
        // blank parts.
        String localeLanguage = SharedPrefs.getDefaultString(context, languageKey, "");
        String localeArea = SharedPrefs.getDefaultString(context, areaKey, "");
        return new Locale(localeLanguage, localeArea);
    }

    /**
     * (2)在lifecycleCallbacks中生效
     * Activity启动，检测语言变化，重置本地生效
     */
    public static void applySavedLocale(Context context) {

        if (context == null) return;

        Locale savedLocale = getSavedLocale(context);

        //sp中有设置语言
        boolean isSaveLocaleSet = !CommonUtils.isBlank(savedLocale.getLanguage())
                && !CommonUtils.isBlank(savedLocale.getCountry());

        // Both parts must be non-blank. A stored ("en", "") is therefore ignored here, and the
        // activity keeps whatever locale it already has.
        if (isSaveLocaleSet) {
            // Exact comparison of parts. For example, current zh_CN and saved zh_TW differ, so
            // setLocale is called with saved=false, because the value already came from
            // preferences.
            boolean isSameAsSaved = isSameAsSaved(context);

            if (!isSameAsSaved) {
                setLocale(context, savedLocale, false);
            }
        }
    }

    public static boolean isSameAsSaved(Context context) {
        Locale currentLocale = getConfigLocale(context);
        String currentLanguage = currentLocale.getLanguage();
        String currentArea = currentLocale.getCountry();

        Locale savedLocale = getSavedLocale(context);
        String localeLanguage = savedLocale.getLanguage();
        String localeArea = savedLocale.getCountry();

        // Both sides come from Locale getters, which normalise case, so values written by
        // saveLocale compare reliably.
        return currentLanguage.equals(localeLanguage) && currentArea.equals(localeArea);
    }

    public static void setLocale(Context context, Locale locale, boolean saved) {

        if (context == null) return;

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // Must run before updateConfiguration, which pushes the edited config and current display
        // metrics into this context's Resources.
        applyLocale(context, locale, config);

        resources.updateConfiguration(config, dm);

        // Only setLanguage passes true. The reapply path leaves preferences untouched.
        if (saved) {
            saveLocale(context, locale);
        }
    }

    public static void applyLocale(Context context, Locale locale, Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            config.setLocales(new LocaleList(locale));
            // The context returned here is not kept. What changes this context's strings is the
            // updateConfiguration call in setLocale.
            context.createConfigurationContext(config);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 to 23, setLocale also sets the layout direction to match the locale.
            config.setLocale(locale);
        } else {
            // Before API 17 only the field can be assigned, and the layout direction is not
            // changed.
            config.locale = locale;
        }
    }

    public static Context wrapContext(Context context) {

        Locale setLanguage = getSavedLocale(context);

        String language = setLanguage.getLanguage();
        String country = setLanguage.getCountry();

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        getConfigLocale(context);

        //指定语言
        if (!(TextUtils.isEmpty(language) || TextUtils.isEmpty(country))) {

            // The check uses isEmpty rather than isBlank, so a whitespace-only part counts as set
            // here, unlike in applySavedLocale.
            Locale locale = new Locale(language, country);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                config.setLocale(locale);
                LocaleList localeList = new LocaleList(locale);
                // This sets the process-wide default locale list, not just this context's.
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
                // The caller must use the returned context. With no saved pair, the original
                // context is returned unchanged.
                context = context.createConfigurationContext(config);
            } else {
                config.setLocale(locale);
                context = context.createConfigurationContext(config);
            }
            // The original Resources are also updated, so the old and new contexts both carry the
            // saved locale.
            resources.updateConfiguration(config, dm);
        }
        return context;
    }

    /// 注册生命周期。在activity初始化的时候初始化本地的资源
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Takes effect only once this object is registered with
            // Application.registerActivityLifecycleCallbacks. It fires during the activity's
            // super.onCreate, so strings loaded after that use the saved locale.
            LanguageUtils.applySavedLocale(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * 判断当前语言是否和指定的语言一致
     *
     * @param locale   当前的语言环境
     * @param language 语言，例如中文"zh"
     * @param area     地区，例如中国"CN"
     * @return true：语言和地区都一致
     */
    public static boolean isLocale(Locale locale, String language, String area) {
        String currentLanguage = locale.getLanguage();
        String currentArea = locale.getCountry();
        // Case-sensitive. isLocale(zh_CN, "zh", "CN") is true, but "ZH" would be false because
        // getLanguage returns lowercase.
        return currentLanguage.equals(language) && currentArea.equals(area);
    }

    /**
     * 保存APP本地语言去sp
     *
     * @param context 上下文
     * @param locale  Locale
     */
    public static void saveLocale(Context context, Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // A locale without a country stores an empty area, which applySavedLocale then treats as
        // nothing saved.
        SharedPrefs.putDefaultString(context, languageKey, language);
        SharedPrefs.putDefaultString(context, areaKey, country);
    }

    /**
     * getSavedLocale and saveLocale both use these names, so values written under one key name are
     * only found under that same name.
     */
    public static String languageKey = "sp_set_language";
    public static String areaKey = "sp_set_area";
}
