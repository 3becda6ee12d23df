package app.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;

/**
 * The keywords searched before (of the "searchType" argument), newest first. A tap hands the
 * keyword to the HistoryClickListener (or to the host activity when it is one); "clear" forgets
 * them. While a keyword is typed (updateKeyword), only the history entries containing it are
 * listed.
 */
public class SearchResultFragment extends Fragment {

    public interface HistoryClickListener {
        void onHistoryClick(String keyword);
    }

    private int searchType;
    private boolean embedded;
    private boolean active = true;
    private boolean customResult;
    private boolean searchMode;
    private String keyword;
    private HistoryClickListener historyClickListener;
    private final List<SearchHistory> histories = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView clearView;

    public void setHistoryClickListener(HistoryClickListener listener) {
        this.historyClickListener = listener;
    }

    /** Embedded in another search page: the page keeps its own title, so no title row here. */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /** An inactive fragment keeps its list and does not query the history store. */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            refreshHistory();
        }
    }

    /** The host shows its own results for a keyword, so typing filters the history list. */
    public void setCustomResult(boolean customResult) {
        this.customResult = customResult;
    }

    /** Search mode: typing filters the history list. */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void updateKeyword(String keyword) {
        this.keyword = keyword;
        showHistories();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_history_list, container, false);
        view.findViewById(R.id.tv_history_title).setVisibility(embedded ? View.GONE : View.VISIBLE);
        ListView listView = view.findViewById(R.id.lv_search_history);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, shown);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onHistoryClicked(shown.get(position));
            }
        });
        clearView = view.findViewById(R.id.tv_clear_history);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            searchType = args.getInt("searchType", searchType);
        }
        refreshHistory();
    }

    private void onHistoryClicked(String keyword) {
        HistoryClickListener listener = historyClickListener;
        if (listener == null && getActivity() instanceof HistoryClickListener) {
            listener = (HistoryClickListener) getActivity();
        }
        if (listener != null) {
            listener.onHistoryClick(keyword);
        }
    }

    /**
     * Reloads the history of this search type from the store.
     */
    public void refreshHistory() {
        Context context = getContext();
        if (context == null || !active) {
            return;
        }
        List<SearchHistory> list = SearchHistoryDao.getInstance(context).getHistory(searchType);
        histories.clear();
        if (list != null) {
            histories.addAll(list);
        }
        showHistories();
    }

    private void clearHistory() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        SearchHistoryDao.getInstance(context).clear(searchType);
        histories.clear();
        showHistories();
    }

    private void showHistories() {
        shown.clear();
        boolean filter = (customResult || searchMode) && keyword != null && keyword.trim().length() > 0;
        for (SearchHistory history : histories) {
            String word = history.getKeyword();
            if (word == null) {
                continue;
            }
            if (!filter || word.contains(keyword.trim())) {
                shown.add(word);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (clearView != null) {
            clearView.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
