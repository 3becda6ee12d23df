package app.core.mobile.common;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

/**
 * A LiveData fed by one load at a time: update() switches it to a new load, so a result of an
 * older load that comes late never replaces the newer one.
 */
public class RefreshLiveData<T> extends MediatorLiveData<T> {
    private LiveData<T> source;

    public void update(LiveData<T> newSource) {
        if (source != null) {
            removeSource(source);
        }
        source = newSource;
        if (newSource != null) {
            addSource(newSource, new Observer<T>() {
                @Override
                public void onChanged(@Nullable T value) {
                    setValue(value);
                }
            });
        }
    }
}
