package app.security.whitelist.host;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.text.TextUtils;

import app.webview2.ContextListProvider;
import app.webview2.ListSourceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The host lists the web viewers check a page's host against before loading it: trusted hosts come from
 * the whitelist source (ListSourceHolder, the app's own domains), each entry matching that domain and
 * its sub-domains; blocked hosts are those of the blacklist. A whitelist that has not been loaded
 * (no source, or no entries) trusts every host.
 */
public class UserInfoUploader {

    private static volatile UserInfoUploader instance;

    private final List<String> whitelist = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> blacklist = Collections.synchronizedList(new ArrayList<String>());

    private UserInfoUploader(Context context) {
        ContextListProvider source = ListSourceHolder.getInstance().getSource();
        if (source != null) {
            LiveData<List<String>> items = source.loadItems(context);
            List<String> hosts = items == null ? null : items.getValue();
            if (hosts != null) {
                whitelist.addAll(hosts);
            }
        }
    }

    public static UserInfoUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (UserInfoUploader.class) {
                if (instance == null) {
                    instance = new UserInfoUploader(context);
                }
            }
        }
        return instance;
    }

    public boolean isBlocked(String host) {
        return matches(blacklist, host);
    }

    public boolean isAllowed(String host) {
        return whitelist.isEmpty() || matches(whitelist, host);
    }

    public boolean isTrusted(String host) {
        return isAllowed(host);
    }

    private static boolean matches(List<String> domains, String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        synchronized (domains) {
            for (String domain : domains) {
                if (TextUtils.isEmpty(domain)) {
                    continue;
                }
                String d = domain.toLowerCase(Locale.ROOT);
                if (h.equals(d) || h.endsWith("." + d)) {
                    return true;
                }
            }
        }
        return false;
    }
}
