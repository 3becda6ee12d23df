/*
 * Keeps an object in a static map keyed by a random UUID, so one screen can pass it to another as
 * an Intent extra without serializing it. The creating LifecycleOwner's ON_DESTROY removes the
 * entry unless clearOnDestroy is turned off. By default the first get also removes it, so the data
 * is read once. The start helpers take an Intent from an IntentProvider and add the id to it, and
 * the receiving side finds the holder with fromIntent or fromId. Removal only drops the map entry;
 * a holder already obtained still returns its data.
 */
package com.elnoren.library.data;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.lifecycle.IntentProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataHolder<T> {
    public static final String EXTRA_DATA_HOLDER_ID = "_data_holder_id";

    /**
     * Process-wide registry; an entry lives from construction until get, recycle, the destroy
     * observer or a direct remove call drops it.
     */
    public static Map<String, DataHolder> holders = new HashMap<>();

    public T data;
    public String id;
    public boolean clearOnDestroy = true;
    public boolean removeOnRead = true;

    public DataHolder(LifecycleOwner lifecycleOwner) {
        // A random UUID gives each holder its own key without any coordination between creators.
        this.id = UUID.randomUUID().toString();
        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                // clearOnDestroy is read when the event fires, so calling setClearOnDestroy(false)
                // after construction still keeps the entry.
                if (event == Lifecycle.Event.ON_DESTROY && clearOnDestroy) {
                    remove(getId());
                }
            }
        });
        holders.put(id, this);
    }

    public static void recycle(DataHolder holder) {
        if (holder != null) {
            remove(holder.getId());
        }
    }

    /**
     * clazz only fixes the generic type at the call site; it is neither stored nor checked.
     */
    public static <T> DataHolder<T> create(LifecycleOwner lifecycleOwner, Class<T> clazz) {
        return new DataHolder<>(lifecycleOwner);
    }

    public DataHolder<T> setClearOnDestroy(boolean clearOnDestroy) {
        this.clearOnDestroy = clearOnDestroy;
        return this;
    }

    public DataHolder<T> setRemoveOnRead(boolean removeOnRead) {
        this.removeOnRead = removeOnRead;
        return this;
    }

    public String getId() {
        return id;
    }

    public T get() {
        if (removeOnRead) {
            // With the default, the entry is gone before the data is returned: after screen B
            // calls fromIntent and then get, a second fromIntent returns null, while the instance
            // B holds still has the data.
            remove(id);
        }
        return data;
    }

    public DataHolder<T> set(T data) {
        this.data = data;
        return this;
    }

    public static <T> DataHolder<T> fromIntent(Intent intent, Class<T> clazz) {
        String id = intent.getStringExtra(EXTRA_DATA_HOLDER_ID);
        // Returns null when the extra is missing or the holder was already removed; the raw map
        // makes the generic type an unchecked assumption.
        return holders.get(id);
    }

    public static <T> DataHolder<T> fromId(String id, Class<T> clazz) {
        return holders.get(id);
    }

    public static void remove(String id) {
        holders.remove(id);
    }

    public void start(Context context, IntentProvider intentProvider) {
        start(context, intentProvider, this);
    }

    public void startForResult(Activity activity, IntentProvider intentProvider, int requestCode) {
        startForResult(activity, intentProvider, requestCode, this);
    }

    public void startForResult(Fragment fragment, IntentProvider intentProvider, int requestCode) {
        startForResult(fragment, intentProvider, requestCode, this);
    }

    public static void start(Context context, IntentProvider intentProvider, DataHolder holder) {
        // A null holder makes the call a no-op, so no activity is launched.
        if (holder == null) return;
        Intent intent = createIntent(intentProvider, holder);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, IntentProvider intentProvider, int requestCode, DataHolder holder) {
        if (holder == null) return;
        Intent intent = createIntent(intentProvider, holder);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, IntentProvider intentProvider, int requestCode, DataHolder holder) {
        if (holder == null) return;
        Intent intent = createIntent(intentProvider, holder);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static Intent createIntent(IntentProvider intentProvider, DataHolder holder) {
        Intent intent = intentProvider.getIntent();
        // Only the id travels in the Intent; the data stays in the static map within this process.
        intent.putExtra(EXTRA_DATA_HOLDER_ID, holder.getId());
        return intent;
    }
}
