/*
 * Base search screen that stacks two fragments in R.id.container. A subclass-made results fragment
 * is shown while the input has text, and a SearchResultFragment is shown while it is empty.
 * onCreate reads an optional keyword extra, builds the views with input disabled, adds both
 * fragments and starts a loader that reads saved history for searchType in the background. When
 * loading finishes, the history list is filled and input is enabled; any extra keyword is then
 * recorded and filtered, and keyword is cleared. Until then the text watcher ignores edits. Each
 * submitted keyword goes through addHistory, which keeps the in-memory list and the DAO in step.
 */
package app.search.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.util.KeyboardUtils;
import app.net.http2.StringUtils3;
import app.lifecycle.BaseActivity;
import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;

import com.elnoren.library.widget.CToolbar;
import com.fanzhou.R;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchActivity extends BaseActivity
        implements TextView.OnEditorActionListener, TextWatcher,
        SearchResultFragment.HistoryClickListener {

    /**
     * 调用方传的搜索词
     */
    public static final String EXTRA_KEYWORD = "keyword";

    /**
     * Fixed id of the history loader: onCreateLoader installs the history-reading listener only
     * for this id, and onLoadFinished handles only this id.
     */
    public static final int LOADER_ID = 63897;

    /**
     * New entries from addHistory are inserted at the front, while loaded history is appended at
     * the end; findHistoryIndex searches this list through getHistory.
     */
    public List<SearchHistory> history = new ArrayList<SearchHistory>();

    /**
     * Holds the EXTRA_KEYWORD value from onCreate until history has loaded. While it is non-null,
     * afterTextChanged does nothing, so setting the initial text does not start a search.
     */
    public String keyword;
    public EditText keywordInput;
    public View container;
    public CToolbar toolbar;
    public TextView actionView;
    public TextView actionText;
    public ImageView clearView;

    public TextView cancelView;
    public View searchBar;

    /**
     * 结果页
     */
    public SearchResultFragment resultFragment;

    /**
     * 自动搜索
     */
    public boolean autoSearch = true;

    /**
     * Passed to SearchResultFragment as its searchType argument and set on every new history
     * entry; the loader reads history for this value.
     */
    public int searchType;

    public SearchHistoryDao historyDao;

    public abstract Fragment createResultFragment();

    public abstract void filterResults(String keyword);

    /**
     * Returns the trimmed input text, or an empty string before the views are built.
     */
    public String getKeyword() {
        String keyword = "";
        if (keywordInput != null) {
            keyword = keywordInput.getText().toString().trim();
        }
        return keyword;
    }

    /**
     * 点击 【搜索】 后
     */
    public void search() {
        KeyboardUtils.hideKeyboard(this, keywordInput);

        // The keyword is trimmed before the isEmpty check, so leading and trailing spaces are
        // never stored in history.
        String keyword = keywordInput.getText().toString().trim();
        if (!StringUtils3.isEmpty(keyword)) {
            addHistory(keyword);
            updateResults(keyword);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Skips everything while the extra keyword is pending, including the clear-button update.
        if (keyword != null) {
            return;
        }

        String keywords = s.toString();
        if (StringUtils3.isBlank(keywords)) {
            clearView.setVisibility(View.GONE);
        } else {
            clearView.setVisibility(View.VISIBLE);
        }

        // With autoSearch on, every edit updates the results with the untrimmed text. With it off,
        // only an emptied input does, which switches back to resultFragment; a real search then
        // waits for search().
        if (autoSearch) {
            updateResults(s.toString());
        } else {
            if (StringUtils3.isEmpty(keywords)) {
                updateResults(keywords);
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Soft input mode is set before super.onCreate: the keyboard opens when no keyword came in
        // and stays hidden when one did.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            keyword = args.getString(EXTRA_KEYWORD);
        }

        if (StringUtils3.isEmpty(keyword)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_searcher);

        // initViews must run before setText, and setText happens while keyword is still set, so
        // the watcher ignores it.
        initViews();
        if (!StringUtils3.isEmpty(keyword)) {
            keywordInput.setText(keyword);
            keywordInput.setSelection(keywordInput.length());
        }

        // The DAO is assigned before initLoader so the background history read can use it.
        historyDao = SearchHistoryDao.getInstance(this);
        initFragments();
        initLoader();

    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(new CToolbar.ToolbarActionListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // Only the toolbar's left action acts as back.
                if (v == SearchActivity.this.toolbar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        toolbar.setVisibility(View.GONE);
        container = findViewById(R.id.container);

        searchBar = findViewById(R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        keywordInput = (EditText) findViewById(R.id.et_keyword);
        keywordInput.setOnEditorActionListener(this);
        keywordInput.addTextChangedListener(this);
        // Input stays disabled until onLoadFinished, so no search can add history before the saved
        // list is loaded and duplicates can be checked against it.
        keywordInput.setEnabled(false);

        actionView = (TextView) findViewById(R.id.tv_action);

        // actionView and actionText refer to the same tv_action view.
        actionText = (TextView) findViewById(R.id.tv_action);

        clearView = (ImageView) findViewById(R.id.iv_clear);
        clearView.setVisibility(View.GONE);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through afterTextChanged, which hides this button and
                // shows resultFragment again.
                keywordInput.setText("");
            }
        });
    }

    private void initFragments() {

        // Both fragments go into the same container; showFragment then hides one of them, chosen
        // by whether the incoming keyword is empty.
        Fragment fragment = createResultFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container,
                fragment).commit();

        resultFragment = new SearchResultFragment();
        // The intent extras, including any keyword, are passed on together with searchType.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("searchType", searchType);
        resultFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container,
                resultFragment).commit();
        showFragment(keyword);
    }

    private void initLoader() {
        // Destroying first makes initLoader create a fresh loader rather than reuse an existing
        // one, so history is read again.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, null, new ResultLoaderCallbacks());
    }

    public final class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(SearchActivity.this, args);
            if (id == LOADER_ID) {
                loader.setOnLoadingListener(new DataLoader.OnLoadingListener() {
                    @Override
                    public void onLoadingInBackground(DataLoader loader, Result result) {

                        // Runs off the main thread. A null list from the DAO becomes an empty
                        // list, so onLoadFinished can call addAll without a null check, and status
                        // 1 is set on the result.
                        List<SearchHistory> historys = getHistoryDao(
                                SearchActivity.this).getHistory(searchType);
                        if (historys == null) {
                            historys = new ArrayList<SearchHistory>();
                        }

                        result.setData(historys);
                        result.setStatus(1);
                    }
                });
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            final int id = loader.getId();
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_ID) {
                List<SearchHistory> result = (ArrayList<SearchHistory>) data
                        .getData();
                // Loaded history is appended to the list; with an EXTRA_KEYWORD, that keyword is
                // then recorded and filtered. keyword is then set to null, which re-enables the
                // text watcher.
                getHistory(SearchActivity.this).addAll(result);
                keywordInput.setEnabled(true);
                if (!StringUtils3.isEmpty(keyword)) {
                    addHistory(SearchActivity.this, keyword);
                    filterResults(keyword);
                }
                keyword = null;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public void updateResults(String keyword) {

        // Returns early when the subclass supplies no results fragment. Otherwise the fragment is
        // added if needed, then the fragments are shown or hidden and the results filtered.
        if (createResultFragment() == null) {
            return;
        }

        Fragment resultFragment = createResultFragment();
        if (!resultFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, resultFragment).commit();
        }

        showFragment(keyword);
        filterResults(keyword);
    }


    public void showFragment(String keyword) {

        // 关键词为空时显示 resultFragment，否则显示 createResultFragment()
        final Fragment visibleFragment = StringUtils3.isEmpty(keyword) ? resultFragment : createResultFragment();

        final Fragment goneFragment = StringUtils3.isEmpty(keyword) ? createResultFragment() : resultFragment;

        // Hide and show go in two separate commits. Example: the keyword "" hides the subclass
        // fragment and shows resultFragment.
        getSupportFragmentManager().beginTransaction().hide(goneFragment).commit();
        getSupportFragmentManager().beginTransaction().show(visibleFragment).commit();
    }

    public static void addHistory(final SearchActivity activity,
                                  final String history) {
        activity.addHistory(history);
    }

    private void addHistory(final String keyword) {

        // A match is an entry whose keyword is exactly equal. An index outside the list means none
        // was found, so a new entry with count 1 goes to the front and is inserted in the DAO.
        // Example: searching "a" twice leaves one entry with count 2 and the second search's time.
        int index = findHistoryIndex(keyword, getHistory(this));
        if (index < 0 || index >= getHistory(this).size()) {

            SearchHistory history = new SearchHistory();
            history.setCount(1);
            history.setTime(System.currentTimeMillis());
            history.setKeyword(keyword);
            history.setSearchType(searchType);

            SearchActivity.getHistory(this).add(0, history);
            getHistoryDao(this).insert(history);
        } else {
            SearchHistory history = (SearchHistory) SearchActivity.getHistory(this).get(index);
            if (history != null) {
                history.setCount(history.getCount() + 1);
                history.setTime(System.currentTimeMillis());
                getHistoryDao(this).update(history);
            }
        }

        // Relies on resultFragment having been created, which initFragments does in onCreate.
        resultFragment.refreshHistory();
    }

    /**
     * Linear scan using exact, case-sensitive equals; returns the first match's position or -1. An
     * entry with a null keyword throws.
     */
    public static int findHistoryIndex(String his, List<SearchHistory> historys) {
        int index = 0;
        for (SearchHistory his2 : historys) {
            if (his2.getKeyword().equals(his)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Search, done, next and a released Enter key all submit. True is returned for every
        // action, so the editor never runs its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getAction() == KeyEvent.ACTION_UP && event
                .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            search();
        }
        return true;
    }

    @Override
    public void onHistoryClick(String keyword) {
        // With autoSearch on, history is recorded here and the watcher on setText runs the search.
        // With it off, search() both records and runs it, so each click is counted once.
        if (autoSearch) {
            addHistory(keyword);
        }

        keywordInput.setText(keyword);
        keywordInput.setSelection(keywordInput.length());

        KeyboardUtils.hideKeyboard(this, keywordInput);

        if (!autoSearch) {
            search();
        }
    }

    public static SearchHistoryDao getHistoryDao(SearchActivity activity) {
        return activity.historyDao;
    }

    /**
     * Returns the raw list, so callers cast its elements to SearchHistory.
     */
    public static List getHistory(SearchActivity activity) {
        return activity.history;
    }
}
