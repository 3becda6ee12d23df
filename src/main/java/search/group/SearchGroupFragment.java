/*
 * Shows the saved search keywords for one search type as clickable labels and forwards a tapped
 * keyword to a SearchListener. onAttach reads the type, gets the DAO and picks up the listener.
 * onCreateView binds the container, hint text and delete button. onActivityCreated then loads the
 * history, so both the views and the DAO exist before loadHistory runs. The delete button asks for
 * confirmation, then clears the display, the in-memory list and the stored entries for this type.
 */
package search.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.mobile.search.SearchHistory;
import search.dao.SearchHistoryDao;
import app.base.BaseFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.widget.WordWrapView;
import com.fanzhou.R;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Keywords currently displayed, at most ten; rebuilt from the DAO on every loadHistory.
	 */
	private List<SearchHistory> historyList = new ArrayList<SearchHistory>();
	private WordWrapView historyContainer;
	private boolean loading = false;
	private SearchHistoryDao historyManager;
	/**
	 * Read from the "searchType" argument; stays 0 when no arguments bundle was supplied.
	 */
	private int searchType;
	private TextView emptyView;
	private ImageView deleteButton;
	private SearchListener listener;

	public interface SearchListener {
		public void onSearch(String keyword);
	}

	public int getLayoutId() {
		return R.layout.search_group;
	}

	public void showEmptyHint() {
		emptyView.setText(getString(R.string.public_search_no_search_history));
	}

	/**
	 * 加载搜索历史
	 */
	public void loadHistory() {
		// Both the list and the container are emptied first, so repeated refreshes don't duplicate
		// labels.
		historyList.clear();
		historyContainer.removeAllViews();
		fillHistory(historyList);
		// Labels are only built while attached; otherwise the list is filled but nothing is shown.
		if (isAdded()) {
			for (int i = 0; i < historyList.size(); i++) {
				View item = createHistoryItemView(historyList.get(i).getKeyword());
				// createHistoryItemView returns null once the fragment has no activity, and such
				// items are skipped.
				if (item != null)
					historyContainer.addView(item);
			}
		}
	}

	private void clearHistory() {
		historyContainer.removeAllViews();
		historyList.clear();
		historyManager.clear(searchType);
		showEmptyHint();
	}

	private void hideKeyboard(View view) {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void refreshHistory() {
		loadHistory();
	}

	private void confirmClearAll() {
		// No dialog is shown when there is nothing to delete.
		if (historyList.isEmpty())
			return;
		CustomerDialog customerDialog = new CustomerDialog(getActivity());

		customerDialog.setMessageText(getString(R.string.comment_delete_all));
		// Cancel has no listener, so only the confirm button triggers clearHistory.
		customerDialog.setCancelButton(getString(R.string.comment_cancle), null);
		customerDialog.setConfirmButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearHistory();
					}
				});

		customerDialog.show();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshHistory();
    }

    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if(bundle != null){
            searchType = bundle.getInt("searchType");
        }
		historyManager = SearchHistoryDao.getInstance(getActivity());
		// A listener given through setListener replaces this one if it is called later.
		if (activity instanceof SearchListener) {
			this.listener = (SearchListener) activity;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete:
			confirmClearAll();
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(getLayoutId(), null);
		historyContainer = (WordWrapView) contentView
				.findViewById(R.id.view_wordwrap);
		emptyView = (TextView) contentView.findViewById(R.id.tv_nosearch);
		deleteButton = (ImageView) contentView.findViewById(R.id.iv_delete);
		deleteButton.setOnClickListener(this);
		return contentView;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	/**
	 * A null result leaves the list and hint unchanged; an empty one shows the no-history hint.
	 */
	private void fillHistory(List<SearchHistory> list) {
		List<SearchHistory> l = historyManager.getHistory(searchType);
		if (l != null) {
			if (l.size() == 0)
				showEmptyHint();
			else
				emptyView.setText("");
			// Example: 15 entries, so the first 10 are copied and 5 dropped; clearing the subList
			// removes those 10 from l.
			if (l.size() > 10) {
				List<SearchHistory> sub = l.subList(0, 10);
				list.addAll(sub);
				sub.clear();
			} else
				list.addAll(l);
			// l is emptied after copying, so only the fragment's own list holds the entries.
			l.clear();
		}

	}

	private View createHistoryItemView(String title) {
		FragmentActivity context = null;
		if (isAdded()) {
			try {
				context = getActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return null;
		}

		if (context == null) {
			return null;
		}
		TextView view = new TextView(getActivity());
		view.setLayoutParams(new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		view.setMaxLines(1);
		view.setTextColor(getResources().getColor(R.color.normal_gray));
		view.setTextSize(14);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundResource(R.drawable.group_search_input_bg);
		view.setText(title);
		// The keyword is read back from the clicked label's text and passed to performSearch.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView label = (TextView) v;
				performSearch(label.getText().toString());
			}

		});
		return view;
	}

	/**
	 * 提交搜索内容
	 */
	public void performSearch(String searchText) {
		// Without a listener, a tap does nothing.
		if (listener != null) {
			listener.onSearch(searchText);
		}
	}

}
