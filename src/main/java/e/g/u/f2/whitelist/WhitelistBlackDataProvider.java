/*
 * Supplies a fixed host list as LiveData; each call to loadItems returns a new holder already set
 * to the same list, so an observer gets it as soon as it subscribes.
 */
package e.g.u.f2.whitelist;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

import app.webview2.ContextListProvider;

/**
 * The hosts whose pages the web views trust: the app's own domains.
 */
public class WhitelistBlackDataProvider implements ContextListProvider {

    private static final List<String> HOSTS = Arrays.asList("example", "elnoren.com");

    @Override
    public LiveData<List<String>> loadItems(Context context) {
        MutableLiveData<List<String>> data = new MutableLiveData<>();
        // setValue must run on the main thread, so loadItems must be called there.
        data.setValue(HOSTS);
        return data;
    }
}
