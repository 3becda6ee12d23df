/*
 * Reads and clears cookie data kept through SharedPrefs under cookieKey; getCookieDomains parses a
 * JSON object stored for the default domain and returns its values in stored order.
 */
package app.cookie;

import android.content.Context;

import app.util2.CommonUtils2;
import app.util2.SharedPrefs;
import com.google.gson.reflect.TypeToken;
import json.gson.GsonProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CookieUtils {

    /**
     * Clears using the same cookieKey that getCookieDomains reads under.
     */
    public static void clearCookies(Context context) {
        Context cookieContext = context;
        SharedPrefs.clearPrefs(cookieContext, CookieUtils.cookieKey);
    }

    public static List<String> getCookieDomains(Context context) {
        Context cookieContext = context;
        List<String> domains = new ArrayList<>();

        // Only one key is read: cookieDomainPrefix followed by defaultDomain.
        String domainKey = CookieUtils.cookieDomainPrefix + CookieUtils.defaultDomain;

        try {
            String cookieDomainString = SharedPrefs.getString2(cookieContext,
                    CookieUtils.cookieKey, domainKey, (String) null);
            // A missing or blank stored string returns an empty list.
            if (!CommonUtils2.isNotBlank(cookieDomainString)) {
                return domains;
            } else {
                // Values of the JSON object are returned in the map's insertion order and keys are
                // dropped, so {"a":"one","b":"two"} gives [one, two]; a parse exception is printed
                // and the list gathered so far is returned.
                LinkedHashMap<String, String> cookieDomainMap = (LinkedHashMap) GsonProvider.fromJson(
                        cookieDomainString, new TypeToken<LinkedHashMap<String,String>>(){}.getType());
                if (cookieDomainMap != null) {
                    for (Map.Entry<String, String> stringStringEntry : cookieDomainMap.entrySet()) {
                        domains.add(stringStringEntry.getValue());
                    }
                }

                return domains;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return domains;
        }
    }

    public static final String cookieKey = "local_cookie";
    public static final String cookieDomainPrefix = "cookie_domain_";
    public static final String defaultDomain = "elnoren.com" + "";

}
