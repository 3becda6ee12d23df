/*
 * Process-wide access point for class lists that forwards each query, refresh and reset to a
 * pluggable ClazzProvider, so callers need not know which source is installed.
 */
package app.course.source;

import android.content.Context;

import com.elnoren.misavio.common.model.Clazz;

import java.util.ArrayList;
import java.util.List;

public class ClazzManager {
    private ClazzProvider provider;

    /**
     * Created eagerly; setProvider must be called before the other calls have any effect.
     */
    static ClazzManager INSTANCE = new ClazzManager();

    public static ClazzManager getInstance() {
        return INSTANCE;
    }

    public void setProvider(ClazzProvider provider) {
        this.provider = provider;
    }

    public void refreshWithCallback(Context context, ResourceLoadListener callback) {
        if (provider != null) {
            provider.refreshWithCallback(context, callback);
        }
    }

    public void refresh(Context context) {
        if (provider != null) {
            provider.refresh(context);
        }
    }

    /**
     * Without a provider this returns a new empty list instead of null, while the other methods
     * just do nothing.
     */
    public List<Clazz> getClazzes(Context context) {
        if (provider != null) {
            return provider.getClazzes(context);
        }
        return new ArrayList<>();
    }

    public void reset() {
        if (provider != null) {
            provider.reset();
        }
    }
}
