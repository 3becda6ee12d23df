/*
 * Hosts a search screen with two child fragments in one container: a suggestion list and a result
 * view that also shows search history. It keeps the stored history for searchType in memory and
 * records each search. onViewCreated gets the DAO, replaces the child fragments and starts a
 * one-shot loader that reads the history on a background thread. When loading finishes, a keyword
 * passed in the arguments is saved once. Both child listeners send a chosen word to the outer
 * WordSelectListener and call switchContent, which saves non-empty keywords and changes which
 * child is visible.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fanzhou.R;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import app.net.http2.StringUtils3;
import app.lifecycle.WeakHandlerFragment;
import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;
import app.search.ui.SearchResultFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryFragment extends WeakHandlerFragment {
    public static final String KEYWORD_ARG = "keyword";
    /**
     * One id is used to destroy, start and recognise the history loader.
     */
    public static final int LOADER_ID = 63897;

    public Activity activity;
    public SearchHistoryDao historyDao;
    /**
     * This is the in-memory copy of stored history. The loader appends to it, and new keywords are
     * added at the front.
     */
    public List<SearchHistory> history = new ArrayList<>();
    public WordSelectListener listener;
    public SearchWordTipFragment suggestFragment;
    public SearchResultFragment resultFragment;
    public String keyword;
    /**
     * searchType is passed to the result fragment and is used both to query the history and to tag
     * new entries.
     */
    public int searchType = 42;

    public static SearchHistoryFragment newInstance() {
        return new SearchHistoryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cached activity is used for the window, the DAO and the loader, so it must be set
        // before onCreateView.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            keyword = arguments.getString(KEYWORD_ARG);
        }

        // keyword为空时弹出软键盘
        if (StringUtils3.isEmpty(keyword)) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        return inflater.inflate(R.layout.activity_common_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The DAO must exist before the loader starts, because the loader's background callback
        // queries it.
        historyDao = SearchHistoryDao.getInstance(activity);

        setupChildFragments();

        initHistoryLoader();
    }

    /**
     * Child fragments restored by the fragment manager are removed first, so recreation does not
     * stack duplicates in the container. Both fresh children are then added visible, until
     * switchContent hides one.
     */
    private void setupChildFragments() {
        FragmentTransaction removeTransaction = getChildFragmentManager().beginTransaction();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof SearchWordTipFragment || fragment instanceof SearchResultFragment) {
                removeTransaction.remove(fragment);
            }
        }
        removeTransaction.commitAllowingStateLoss();
        suggestFragment = new SearchWordTipFragment();
        suggestFragment.setWordSelectListener(keywordListener);
        getChildFragmentManager().beginTransaction().add(R.id.flContainer, suggestFragment).commitAllowingStateLoss();
        resultFragment = new SearchResultFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("searchType", searchType);
        resultFragment.setArguments(arguments);
        resultFragment.setHistoryClickListener(historyListener);
        resultFragment.setEmbedded(true);
        getChildFragmentManager().beginTransaction().add(R.id.flContainer, resultFragment).commitAllowingStateLoss();
    }

    /**
     * This calls switchContent before the outer listener, while historyListener uses the opposite
     * order. Either way the keyword is saved only inside switchContent.
     */
    public SearchListener keywordListener = new SearchListener() {
        @Override
        public void onSearch(String keyword) {
            switchContent(false, keyword);

            if (listener != null) {
                listener.onWordSelected(keyword);
            }
        }
    };

    public SearchResultFragment.HistoryClickListener historyListener = new SearchResultFragment.HistoryClickListener() {
        @Override
        public void onHistoryClick(String keyword) {
            if (listener != null) {
                listener.onWordSelected(keyword);
            }

            switchContent(false, keyword);
        }
    };

    /**
     * Destroying the loader first means initLoader always creates a new loader and reruns the
     * query, instead of redelivering a cached result.
     */
    private void initHistoryLoader() {
        getLoaderManager().destroyLoader(LOADER_ID);
        getLoaderManager().initLoader(LOADER_ID, null, new HistoryLoaderCallbacks());
    }

    public final class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            if (id == LOADER_ID) {
                loader.setOnLoadingListener(new DataLoader.OnLoadingListener() {

                    @Override
                    public void onLoadingInBackground(DataLoader dataLoader, Result result) {
                        // This runs off the main thread. A null from the DAO becomes an empty
                        // list, so onLoadFinished always gets a list.
                        List<SearchHistory> histories = historyDao.queryByType(searchType);
                        result.setData(histories == null ? new ArrayList<SearchHistory>() : histories);
                        result.setStatus(1);
                    }
                });
            }
            return loader;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // The loader is destroyed after its first delivery, so the result is not delivered
            // again and history is not appended twice.
            getLoaderManager().destroyLoader(loaderId);
            if (loaderId == LOADER_ID) {
                history.addAll((ArrayList<SearchHistory>) result.getData());

                // The keyword from the arguments is saved only after history is loaded, so an
                // existing entry is found and its count increased instead of a duplicate being
                // inserted. It is then set to null so it is saved only once.
                if (!StringUtils3.isEmpty(keyword)) {
                    saveSearchKeyword(keyword);
                    keyword = null;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * This scans in order and returns the first exact, case-sensitive match. Example: with history
     * keywords "a" and "b", searching for "b" gives 1 and searching for "c" gives -1.
     */
    public static int indexOfWord(String keyword, List<SearchHistory> history) {
        int index = 0;
        for (SearchHistory item : history) {
            String word = item.getKeyword();
            if (word.equals(keyword)) {
                return index;
            }

            index++;
        }

        return -1;
    }

    /**
     * With isTip true, the suggestions are shown. With isTip false and an empty keyword, the full
     * history is shown. With isTip false and a non-empty keyword, the keyword is saved and both
     * children are hidden.
     */
    public void switchContent(boolean isTip, String keyword) {
        if (isTip) {
            // 不改变显示的fragment的生命周期
            suggestFragment.updateKeyword(keyword);
            getChildFragmentManager().beginTransaction().hide(resultFragment).show(suggestFragment).commitAllowingStateLoss();
        } else {
            // keyword为空时，显示全部历史
            if (StringUtils3.isEmpty(keyword)) {
                getChildFragmentManager().beginTransaction().show(resultFragment).hide(suggestFragment).commitAllowingStateLoss();
            } else {
                // The keyword is saved here; the listeners rely on this and do not save it
                // themselves.
                saveSearchKeyword(keyword);
                getChildFragmentManager().beginTransaction().hide(resultFragment).hide(suggestFragment).commitAllowingStateLoss();
            }
        }
    }

    private void saveSearchKeyword(String keyword) {
        int index = indexOfWord(keyword, history);
        // A hit updates the entry in place and does not move it. Only new keywords go to the front
        // of the list.
        if (index >= 0 && index < history.size()) {
            SearchHistory item = history.get(index);
            if (item != null) {
                item.setCount(item.getCount() + 1);
                item.setTime(System.currentTimeMillis());
                historyDao.update(item);
            }
        } else {
            // Example: a first search for a new word stores count 1, the current time and
            // searchType, then inserts the item at position 0 and in the DAO.
            SearchHistory item = new SearchHistory();
            item.setCount(1);
            item.setTime(System.currentTimeMillis());
            item.setKeyword(keyword);
            item.setType(searchType);
            history.add(0, item);
            historyDao.insert(item);
        }

        // The result fragment is refreshed after every save, so its history list shows the new
        // count or entry.
        resultFragment.refreshHistory();
    }

    public void setListener(WordSelectListener listener) {
        this.listener = listener;
    }
}
