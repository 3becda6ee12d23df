/*
 * Search screen with a keyword field, a button that acts as either search or cancel, a clear icon,
 * and a SearchGroupFragment placed in R.id.fragment_search that shows history and results. With
 * liveSearch on, typing only updates the button state. A search can start from the button, the
 * keyboard action or the group fragment's callback, and every path ends in onSearch. onSearch
 * records the keyword in the in-memory history and SearchHistoryDao, then opens a web search page
 * as a new fragment through the inherited listener. History is loaded for searchType 1 and only
 * when historyEnabled is true.
 */
package app.home.popup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.base.StackFragment;
import app.net.http2.HttpHelper;
import app.widget.ToastUtils2;
import app.webapp.viewer.PlainWebAppFragment;
import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;
import search.group.SearchGroupFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索主界面
 */
public class SearchFragment extends StackFragment implements View.OnClickListener, SearchGroupFragment.SearchListener, TextView.OnEditorActionListener {

    public SearchGroupFragment resultFragment;

    /**
     * True while the field holds text; it decides whether the button searches or closes the
     * screen.
     */
    public boolean canSearch = false;
    public int searchType;

    public boolean historyEnabled = true;
    /**
     * When false, every text change runs a full search instead of just updating the button state.
     */
    public boolean liveSearch = true;
    public boolean	hasPendingSearch = false;
    public EditText searchInput;
    public Button searchButton;
    public ImageView clearButton;
    public List<SearchHistory> history;
    public SearchHistoryDao historyManager;

    private void updateSearchState(String keyWord) {
        // Non-empty text turns the button into search and shows the clear icon; empty text turns
        // it into cancel and hides the icon.
        if (!TextUtils.isEmpty(keyWord)) {
            searchButton.setText(getString(R.string.comment_serarch));
            clearButton.setVisibility(View.VISIBLE);
            if (!canSearch) {
                canSearch = true;
            }
        } else {
            searchButton.setText("取消");
            canSearch = false;
            clearButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (liveSearch) {
                    updateSearchState(s.toString());
                } else {
                    onSearch(s.toString());
                }

            }
        });
        searchInput.setOnClickListener(this);
    }

    private void addResultFragment() {
        resultFragment = new SearchGroupFragment();
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Reuses the fragment's own arguments bundle when it has one, so searchType is also
        // written into that bundle before it is handed to the child.
        args.putInt("searchType", searchType);
        resultFragment.setArguments(args);
        resultFragment.setListener(this);
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of the transaction being lost if state is restored.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, resultFragment).commitAllowingStateLoss();
    }

    private void resetSearch() {
        updateSearchState(searchInput.getText().toString());
        FragmentManager fragmentMgr = getActivity().getSupportFragmentManager();
        // Pops only when the back stack has an entry, which would otherwise be a no-op.
        if (fragmentMgr.getBackStackEntryCount() > 0) {
            fragmentMgr.popBackStack();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden before back handling is passed to StackFragment.
        hideKeyboard(searchInput);
        return super.onBackPressed();
    }

    private void findViews(View rootView) {
        searchInput = (EditText) rootView.findViewById(R.id.edit_keyword);
        searchButton = (Button) rootView.findViewById(R.id.btn_search);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_clear);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                // When canSearch is false the button reads cancel, so a tap hides the keyboard and
                // goes back instead.
                if (canSearch) {
                    String keyword = searchInput.getText().toString().trim();
                    // The keyword is trimmed, so text made only of spaces shows a prompt toast
                    // instead of searching.
                    if (!keyword.equals("")) {
                        onSearch(keyword);
                    } else {
                        ToastUtils2.showToast(getActivity(), R.string.message_topic_search);
                    }
                } else {
                    hideKeyboard(searchInput);
                    onBackPressed();
                }
                break;
            case R.id.iv_clear:
                searchInput.setText("");
                resetSearch();
                break;
            // Tapping the field while history is enabled refreshes the button state and pops a
            // back-stack entry.
            case R.id.edit_keyword:
                if (historyEnabled) {
                    resetSearch();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, null);
        findViews(rootView);
        bindListeners();
        //搜索历史
        searchType = 1;
        // searchType is fixed to 1 just above, before history is loaded and before
        // addResultFragment passes it on. The empty ArrayList created here is replaced by the list
        // the DAO returns.
        if (historyEnabled) {
            history = new ArrayList<SearchHistory>();
            historyManager = SearchHistoryDao.getInstance(getActivity());
            history = historyManager.getHistoryList(searchType);
        }
        addResultFragment();
        searchInput.setHint(R.string.knowledge_search);
        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, done and next actions, plus a released Enter key, all start a search. The method
        // returns true in every case, so the editor action is always consumed.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)
                || (actionId == EditorInfo.IME_ACTION_NEXT)
                || ((event != null) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            //隐藏键盘并进行搜索
            hideKeyboard(searchInput);
            String keyword = searchInput.getText().toString();
            // Unlike the button path, this keyword is not trimmed, so surrounding spaces stay in
            // the search and in history.
            if ((keyword != null) && (!keyword.equals(""))) {
                onSearch(keyword);
            }
        }
        return true;
    }

    public void saveSearchHistory(String keyword) {
        // Example: with history ["a","b"], keyword "b" gives index 1, and that entry's count and
        // time are updated; keyword "c" gives -1, and a new entry with count 1 is put at the front
        // and inserted.
        int index = indexOfHistory(keyword, history);
        SearchHistory historyItem = null;
        if ((index > -1) && (index < history.size())) {
            historyItem = history.get(index);
            if (historyItem != null) {
                historyItem.setSearchCount(historyItem.getSearchCount() + 1);
                historyItem.setSearchTime(System.currentTimeMillis());
                historyManager.updateHistory(historyItem);
            }
        } else {
            historyItem = new SearchHistory();
            historyItem.setSearchCount(1);
            historyItem.setSearchTime(System.currentTimeMillis());
            historyItem.setKeyword(keyword);
            historyItem.setSearchType(searchType);
            history.add(0, historyItem);
            historyManager.insertHistory(historyItem);
        }
        // Tells the result fragment to reload history after the update or insert.
        resultFragment.loadHistory();
    }

    /**
     * 获取历史记录Item在列表中的位置
     */
    public static int indexOfHistory(String keyword, List<SearchHistory> histories) {
        // Linear scan with an exact, case-sensitive match that returns the first hit, or -1 when
        // the list is empty or nothing matches.
        int pos = 0;
        for (SearchHistory each : histories) {
            if (each.getKeyword().equals(keyword)) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    @Override
    public void onSearch(String keyword) {
        // history and historyManager exist only when historyEnabled is true, so saving happens
        // only in that case.
        if (historyEnabled) {
            saveSearchHistory(keyword);
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            hideKeyboard(searchInput);
            searchButton.setText("取消");
        }
        // After a search the button falls back to cancel until the text changes again.
        canSearch = false;
        openSearchResult(keyword);
    }


    public void openSearchResult(String keyword) {
        // Back handling runs first, hiding the keyboard, before the result page is built.
        onBackPressed();

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // The keyword is URL-encoded as UTF-8 before it is put into the sw query parameter.
        params.setUrl(String.format("http://m.vendor.example/msearch.jsp?sw=%s",HttpHelper.encodeUrlUtf8(keyword)));
        params.setTitle(getString(R.string.knowledge_search));
        // The listener comes from StackFragment; without one, no result page opens.
        if (listener != null) {
            WebAppViewerFragment fragment = PlainWebAppFragment.newInstance(params);
            listener.onFragmentAdded(fragment);
        }
    }
}
