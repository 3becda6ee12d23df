/*
 * Shares a selection list between screens. A selector created for one owner is kept in a static
 * list, and its id goes into an Intent extra. The started screen finds the same instance with
 * fromIntent or fromId, then reads and changes its items. Mutators post the selector itself on
 * selectorChanges. notifyChanged publishes on selectedItem or selectedItems, depending on the
 * single or multi rule, and then calls the plain ChangeListeners. The select methods set that rule
 * before launching and return the LiveData the caller observes. Entries are unregistered on the
 * owner's ON_DESTROY, and lookups that miss build a new fallback selector.
 */
package com.elnoren.library.data;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import config.TaskOptions;
import config.TaskOptionsImpl;
import app.lifecycle.AppManager;
import app.lifecycle.IntentProvider;
import app.core.lib.owner.SelectorOwner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 选择器，用于传递Activity间可选择的对象。
 * 支持：
 * 1，支持单选，多选
 * 2，生命周期感知
 * 3，可跨Activity
 * 4，可返回数据到原Activity（startActivityForResult）
 * 5，列表内容改变及选择数据改变均会通知转发
 * 6，支持多个selector共存，即存在用途不同，界面不同的selector
 */

public class DataSelector<E> {
    public static final String EXTRA_SELECTOR_ID = "_data_selector_id";

    /**
     * 记录具体的selector（生命周期所有者为SelectorOwner的除外），方便跨活动获取。
     * 当使用者的Lifecycle销毁后，会从中清除。
     */
    public static CopyOnWriteArrayList<DataSelector> selectors = new CopyOnWriteArrayList<>();

    public Context context;
    /**
     * The single store for both candidates and current selection; getItems exposes this list
     * directly, while getSelected returns a copy.
     */
    public List<E> items = new ArrayList<>();
    /**
     * 只适合单选状态，因为发布时，如果有多项，只会发布第一个。
     */
    public MutableLiveData<E> selectedItem = new MutableLiveData<>();
    public MutableLiveData<List<E>> selectedItems = new MutableLiveData<>();
    public String id;
    public IntentProvider intentFactory;
    /**
     * Null until setSelectionRule, a select method or getSingleLive sets it; add and notifyChanged
     * dereference it, so one of those must run first.
     */
    public TaskOptions selectionRule;
    /**
     * Carries this selector after each mutation; postValue coalesces posts made before the main
     * thread runs, so observers may see one change for several mutations.
     */
    public MutableLiveData<DataSelector<E>> selectorChanges = new MutableLiveData<>();
    public List<ChangeListener> listeners = new ArrayList<>();

    public DataSelector(Context context, LifecycleOwner lifecycleOwner) {
        this.context = context;
        id = UUID.randomUUID().toString();
        // Selectors whose owner is a SelectorOwner stay out of the registry, so fromId cannot find
        // them.
        if (!(lifecycleOwner instanceof SelectorOwner)) {
            selectors.add(this);
        }
        lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Removes only the registry entry; listeners and LiveData observers are
                    // cleaned up through their own owners.
                    unregister(DataSelector.this);
                }
            }
        });
    }

    private void launchActivityForResult(Activity starter, int requestCode) {
        if (intentFactory == null) return;
        // createIntent already adds the id extra; the put below writes the same value again.
        Intent intent = createIntent(intentFactory, this);
        if (intent != null) {
            intent.putExtra(EXTRA_SELECTOR_ID, id);
            starter.startActivityForResult(intent, requestCode);
        }
    }

    private void launchActivity() {
        if (intentFactory == null) return;
        Intent intent = createIntent(intentFactory, this);
        if (intent != null) {
            intent.putExtra(EXTRA_SELECTOR_ID, id);
            // A null context, for example from a fragment not yet attached when the selector was
            // created, skips the launch.
            if (context != null) {
                context.startActivity(intent);
            }
        }
    }

    public LiveData<E> selectOneForResult(Activity starter, int requestCode) {
        setSingleMode(true);
        launchActivityForResult(starter, requestCode);
        return selectedItem;
    }

    public TaskOptions getSelectionRule() {
        return selectionRule;
    }

    public String getId() {
        return id;
    }

    public void clearListeners() {
        listeners.clear();
    }

    public LiveData<List<E>> selectMany() {
        setSingleMode(false);
        launchActivity();
        return selectedItems;
    }

    public LiveData<E> getSingleLive() {
        setSingleMode(true);
        return selectedItem;
    }

    public void notifyChanged() {
        if (selectionRule.isSingle()) {
            // In single mode only the first item is published: with items [a, b], selectedItem
            // receives a and b is ignored; an empty list posts null.
            E item = !items.isEmpty() ? items.get(0) : null;
            selectedItem.postValue(item);
        } else {
            // Posts the live items list itself, so observers see later changes made through it.
            selectedItems.postValue(items);
        }
        // Listeners run synchronously on the calling thread, before the posted LiveData value
        // reaches observers.
        for (ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    public static <T> DataSelector<T> create(AppCompatActivity activity, Class<T> clazz) {
        return create(activity, activity, clazz);
    }

    public static <T> DataSelector<T> create(Fragment fragment, Class<T> clazz) {
        return create(fragment.getContext(), fragment, clazz);
    }

    public static <T> DataSelector<T> create(Context context, LifecycleOwner lifecycleOwner, Class<T> clazz) {
        return new DataSelector<>(context, lifecycleOwner);
    }

    public LiveData<E> selectOneForResult(Fragment fragment, int requestCode) {
        setSingleMode(true);
        launchFragmentForResult(fragment, requestCode);
        return selectedItem;
    }

    public DataSelector<E> setIntentFactory(IntentProvider intentFactory) {
        this.intentFactory = intentFactory;
        return this;
    }

    public DataSelector<E> setSelectionRule(TaskOptions selectionRule) {
        this.selectionRule = selectionRule;
        return this;
    }

    public static void unregister(DataSelector dataSelector) {
        selectors.remove(dataSelector);
    }

    public LiveData<List<E>> selectManyForResult(Activity starter, int requestCode) {
        setSingleMode(false);
        launchActivityForResult(starter, requestCode);
        return selectedItems;
    }

    private void launchFragmentForResult(Fragment starter, int requestCode) {
        if (intentFactory == null) return;
        // Unlike the activity path, this asks the provider directly and adds the id extra itself.
        Intent intent = intentFactory.getIntent();
        if (intent != null) {
            intent.putExtra(EXTRA_SELECTOR_ID, id);
            starter.startActivityForResult(intent, requestCode);
        }
    }

    public boolean contains(E item, Comparator<E> comparator) {
        for (E other : items) {
            // Identity is tested first, so the comparator only matters for distinct but equivalent
            // objects; with a null comparator only identity matches. The comparator receives
            // (existing, argument).
            if (item == other) {
                return true;
            }
            if (comparator != null && comparator.compare(other, item) == 0) {
                return true;
            }
        }
        return false;
    }

    public static <E> void notifyOf(DataSelector<E> selector) {
        if (selector != null) {
            selector.notifyChanged();
        }
    }

    public LiveData<List<E>> selectManyForResult(Fragment starter, int requestCode) {
        setSingleMode(false);
        launchFragmentForResult(starter, requestCode);
        return selectedItems;
    }

    public List<E> getItems() {
        return items;
    }

    /** The items picked so far (empty when none). */
    public List<E> getSelected() {
        return new ArrayList<E>(items);
    }

    public boolean removeItem(E item, Comparator<E> comparator) {
        boolean success = false;
        Iterator<E> iterator = items.iterator();
        while (iterator.hasNext()) {
            E next = iterator.next();
            // Only the first match is removed, because success ends the loop: items [x, x] after
            // removeItem(x) become [x].
            if (item == next) {
                iterator.remove();
                success = true;
            }
            if (!success && comparator != null) {
                if (comparator.compare(next, item) == 0) {
                    iterator.remove();
                    success = true;
                }
            }
            if (success) {
                break;
            }
        }
        if (success) {
            // When nothing matched, no change is posted.
            selectorChanges.postValue(this);
        }
        return success;
    }

    public int getCount() {
        return items.size();
    }

    private void setSingleMode(boolean single) {
        if (selectionRule == null) {
            // Creating a default rule lazily lets the select methods work without
            // setSelectionRule.
            selectionRule = new TaskOptionsImpl();
        }
        selectionRule.setSingle(single);
        if (single) {
            // Multi mode leaves the max count untouched here.
            selectionRule.setMaxCount(1);
        }
    }

    public static String getIdFrom(Intent data) {
        // Returns null when the extra is missing, which fromId then treats as a miss.
        return data.getStringExtra(DataSelector.EXTRA_SELECTOR_ID);
    }

    public static <E> DataSelector<E> fromIntent(Intent data, Class<E> clazz) {
        return fromId(getIdFrom(data), clazz);
    }

    public static <E> DataSelector<E> fromId(String id, Class<E> clazz) {
        for (DataSelector selector : selectors) {
            // Objects.equals accepts a null id, and the first selector with an equal id wins.
            if (Objects.equals(selector.getId(), id)) {
                return (DataSelector<E>) selector;
            }
        }
        //生成可用的selector，防止空指针
        return DataSelector.create(AppManager.getInstance().getApp(), SelectorOwner.create(), clazz)
                .setIntentFactory(new IntentProvider() {
                    // The fallback's provider yields no Intent, so launch helpers called on it
                    // return without starting anything.
                    @Override
                    public Intent getIntent() {
                        return null;
                    }
                }).setSelectionRule(new TaskOptionsImpl());
    }

    public static void removeById(String id) {
        for (DataSelector selector : selectors) {
            if (Objects.equals(selector.getId(), id)) {
                // Removing during iteration is allowed because the iterator walks a snapshot;
                // return stops after the first match.
                selectors.remove(selector);
                return;
            }
        }
    }

    public void setItems(List<E> items) {
        // Copies into the existing list, so references returned earlier by getItems stay current.
        this.items.clear();
        this.items.addAll(items);
        selectorChanges.postValue(this);
    }

    public void addAll(List<E> items, Comparator<E> comparator) {
        for (E e : items) {
            // Each incoming item first evicts a matching one and is then appended, so [a, b] with
            // addAll([a]) becomes [b, a]; every eviction also posts a change.
            removeItem(e, comparator);
            this.items.add(e);
        }
        selectorChanges.postValue(this);
    }

    public void add(E item, Comparator<E> comparator) {
        // In single mode the previous selection is discarded, so the list holds one item after
        // add.
        if (selectionRule.isSingle()) {
            items.clear();
        } else {
            removeItem(item, comparator);
        }
        items.add(item);
        selectorChanges.postValue(this);
    }

    public void clear() {
        items.clear();
        selectorChanges.postValue(this);
    }

    public static void addListenerTo(LifecycleOwner owner, DataSelector selector, ChangeListener listener) {
        if (selector != null) {
            selector.addListener(owner, listener);
        }
    }

    public void addListener(LifecycleOwner owner, ChangeListener listener) {
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (listener == null) {
            return;
        }
        // Duplicates are detected with equals; a repeated listener is ignored and gets no second
        // destroy observer.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // Each listener is tied to the owner passed with it and dropped when that
                        // owner is destroyed.
                        listeners.remove(listener);
                    }
                }
            });
        }
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public static <E> void observe(DataSelector<E> selector, LifecycleOwner owner, Observer<DataSelector<E>> observer) {
        if (selector != null) {
            // Delegates to LiveData.observe, which stops delivery once the owner is destroyed.
            selector.selectorChanges.observe(owner, observer);
        }
    }

    public interface ChangeListener {
        void onChanged();
    }

    public static void start(Context context, IntentProvider intentProvider, DataSelector dataSelector) {
        // When the provider returns no Intent, nothing is launched.
        Intent intent = createIntent(intentProvider, dataSelector);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void startForResult(Activity activity, IntentProvider intentProvider, DataSelector dataSelector, int requestCode) {
        Intent intent = createIntent(intentProvider, dataSelector);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startForResult(Fragment fragment, IntentProvider intentProvider, DataSelector dataSelector, int requestCode) {
        Intent intent = createIntent(intentProvider, dataSelector);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static Intent createIntent(IntentProvider intentProvider, DataSelector dataSelector) {
        Intent intent = intentProvider.getIntent();
        if (intent != null) {
            intent.putExtra(DataSelector.EXTRA_SELECTOR_ID, dataSelector.getId());
        }
        return intent;
    }
}
