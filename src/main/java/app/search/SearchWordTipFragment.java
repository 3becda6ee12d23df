/*
 * Shows keyword suggestions in a vertical list. Callers push text through updateKeyword, a
 * runnable posted on the fragment's handler asks the view model for tips 300 ms later, and the
 * observed LiveData hands each successful list, with the current keyword, to the adapter. A tapped
 * suggestion goes to the registered SearchListener. The view model is assigned in onViewCreated,
 * so a posted search must not run before the view exists.
 */
package app.search;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.search.SearchSourceTipViewModel;

import app.lifecycle.WeakHandlerFragment;
import app.network.Resource2;

import java.util.List;

public class SearchWordTipFragment extends WeakHandlerFragment {

    private SearchSourceTipViewModel viewModel;

    private Handler handler = new Handler();
    /**
     * Starts empty rather than null, so the adapter always receives a String.
     */
    private String keyword = "";
    private RecyclerView recyclerView;
    private SuggestAdapter adapter;
    /**
     * Stays null until setWordSelectListener is called; taps made before then are dropped by the
     * check in onWordClick.
     */
    private SearchListener wordSelectListener;

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rvWord);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SuggestAdapter(getContext());
        adapter.setListener(new SuggestAdapter.OnWordClickListener() {
            @Override
            public void onWordClick(String word) {
                if (wordSelectListener != null) {
                    wordSelectListener.onSearch(word);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_* attributes are not
        // applied.
        View view = inflater.inflate(R.layout.layout_source_search_word_tip, null);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops any search still queued so it cannot fetch after the view, and the observer bound
        // to its lifecycle, is gone.
        handler.removeCallbacks(searchRunnable);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SearchSourceTipViewModel.class);
        // Observing with the view lifecycle owner keeps delivery tied to the view's lifecycle; only
        // successful results reach the adapter.
        viewModel.getTipsLiveData().observe(getViewLifecycleOwner(), new Observer<Resource2<List<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<String>> resource) {
                if (resource.isSuccess()) {
                    List<String> words = resource.data;
                    // The keyword is read when the result arrives, so the adapter gets the newest
                    // typed text even if these tips were fetched for an earlier one.
                    adapter.setKeyword(keyword);
                    adapter.setWords(words);
                }
            }
        });
    }

    public void updateKeyword(String keyword) {
        this.keyword = keyword;
        // Each call queues its own run 300 ms later; runs queued by earlier calls stay queued.
        handler.postDelayed(searchRunnable, 300);
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the field when it runs, so every queued run fetches with the latest keyword.
            viewModel.fetchTips(SearchWordTipFragment.this, keyword);
        }
    };

    public void setWordSelectListener(SearchListener wordSelectListener) {
        this.wordSelectListener = wordSelectListener;
    }
}
