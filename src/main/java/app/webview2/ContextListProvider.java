/*
 * Supplies an observable list of strings for a given context.
 */
package app.webview2;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import java.util.List;

public interface ContextListProvider {
    LiveData<List<String>> loadItems(Context context);

}
