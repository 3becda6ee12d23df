package app.search.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;

import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.core.mobile.search.SearchHistory;
import app.core.util.KeyboardUtils;
import app.lifecycle.BaseActivity;
import search.dao.SearchHistoryDao;

/**
 * A search screen: a search bar over the list fragment that a subclass creates
 * (createSearchFragment). Each keyword typed (or, without auto search, each search submitted) goes
 * to onSearch, which hands it to the fragment; clearing the keyword resets the fragment. With
 * history enabled, submitted keywords are stored under searchType.
 */
public abstract class BaseSearchActivity extends BaseActivity
        implements TextWatcher, TextView.OnEditorActionListener {

    public static final String EXTRA_KEYWORD = "keyword";

    public int searchType;
    public String keyword;
    public BackHandler searchHandler;
    /** Screens with a search panel beside the results: the results fragment and its handler. */
    public BackHandler contentHandler;
    public Fragment contentFragment;

    public CToolbar toolbar;
    public View searchBar;
    public EditText keywordInput;
    public ImageView clearView;
    public TextView cancelView;

    public boolean autoSearch = true;
    public boolean historyEnabled;
    public boolean searchBarVisible = true;
    public boolean titleBarVisible;
    public boolean searchEnabled = true;
    public boolean searchMode = true;
    public boolean needBaseView = true;

    /** The hint of the search bar. */
    public String getSearchHint() {
        return "";
    }

    /** The fragment that shows the results; it receives the keywords. */
    public BackHandler createSearchFragment() {
        return null;
    }

    /**
     * Puts the results fragment into the container, handing it the screen's extras when it has no
     * arguments of its own and the screen itself as its callback when the screen is a
     * ChoiceController; screens with a search panel override it.
     */
    public void setupFragments() {
        searchHandler = createSearchFragment();
        if (searchHandler != null && this instanceof ChoiceController) {
            searchHandler.setCallback((ChoiceController) this);
        }
        if (searchHandler instanceof Fragment) {
            if (((Fragment) searchHandler).getArguments() == null) {
                ((Fragment) searchHandler).setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, (Fragment) searchHandler).commitNow();
        }
    }

    /** The keyword changed (null: cleared); screens with a search panel show panel or results. */
    public void switchFragment(String keyword) {
    }

    private BackHandler keywordHandler() {
        return searchHandler != null ? searchHandler : contentHandler;
    }

    /** The keywords typed into the search box. */
    public String getSearchKey() {
        return keywordInput == null ? keyword : keywordInput.getText().toString().trim();
    }

    /** A keyword to search for: hands it to the search fragment. */
    public void onSearch(String text) {
        keyword = text;
        if (keywordHandler() != null) {
            keywordHandler().setKeyword(text);
        }
        switchFragment(text);
    }

    public void setAutoSearch(boolean autoSearch) {
        this.autoSearch = autoSearch;
    }

    public void setHistoryEnabled(boolean historyEnabled) {
        this.historyEnabled = historyEnabled;
    }

    public void setSearchBarVisible(boolean visible) {
        this.searchBarVisible = visible;
        if (searchBar != null) {
            searchBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleBarVisible(boolean visible) {
        this.titleBarVisible = visible;
        if (toolbar != null) {
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether a keyword can be typed at all. */
    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
        if (keywordInput != null) {
            keywordInput.setEnabled(searchEnabled);
        }
    }

    /** The same as setSearchEnabled. */
    public void setSearchFlag(boolean searchFlag) {
        setSearchEnabled(searchFlag);
    }

    /** In search mode the keyboard opens with the screen. */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /** Whether the search fragment is shown before anything is typed. */
    public void setNeedBaseView(boolean needBaseView) {
        this.needBaseView = needBaseView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getExtras();
        if (args != null && args.getString(EXTRA_KEYWORD) != null) {
            keyword = args.getString(EXTRA_KEYWORD);
        }
        getWindow().setSoftInputMode(searchMode && keyword == null
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_searcher);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View view) {
                if (view == bar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        searchBar = findViewById(R.id.search_bar);
        keywordInput = findViewById(R.id.et_keyword);
        keywordInput.setHint(getSearchHint());
        keywordInput.addTextChangedListener(this);
        keywordInput.setOnEditorActionListener(this);
        clearView = findViewById(R.id.iv_clear);
        clearView.setVisibility(View.GONE);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordInput.setText("");
            }
        });
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitleBarVisible(titleBarVisible);
        setSearchBarVisible(searchBarVisible);
        setSearchEnabled(searchEnabled);

        setupFragments();
        findViewById(R.id.container).setVisibility(needBaseView || keyword != null ? View.VISIBLE : View.INVISIBLE);
        if (keyword != null) {
            keywordInput.setText(keyword);
            keywordInput.setSelection(keywordInput.length());
            submit(keyword);
        }
    }

    /** Clicks on the search bar: the clear icon empties the keyword, cancel closes the screen. */
    public void onClick(View v) {
        if (v == clearView) {
            keywordInput.setText("");
        } else if (v == cancelView) {
            onBackPressed();
        }
    }

    private void submit(String text) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.length() == 0) {
            return;
        }
        if (historyEnabled) {
            saveHistory(trimmed);
        }
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        onSearch(trimmed);
    }

    private void saveHistory(String text) {
        SearchHistoryDao dao = SearchHistoryDao.getInstance(this);
        SearchHistory history = dao.find(searchType, text);
        if (history == null) {
            history = new SearchHistory();
            history.setKeyword(text);
            history.setSearchType(searchType);
            history.setCount(1);
            history.setTime(System.currentTimeMillis());
            dao.insert(history);
        } else {
            history.setCount(history.getCount() + 1);
            history.setTime(System.currentTimeMillis());
            dao.update(history);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        boolean blank = text.trim().length() == 0;
        clearView.setVisibility(blank ? View.GONE : View.VISIBLE);
        if (blank) {
            keyword = null;
            if (keywordHandler() != null) {
                keywordHandler().onReset();
            }
            switchFragment(null);
            findViewById(R.id.container).setVisibility(needBaseView ? View.VISIBLE : View.INVISIBLE);
        } else if (autoSearch) {
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            onSearch(text.trim());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideKeyboard(this, keywordInput);
            submit(getSearchKey());
            return true;
        }
        return false;
    }
}
