/*
 * Shows up to ten stored search keywords as tappable tags in a wrapping container, and passes a
 * tapped keyword to the hosting Activity when it implements OnTagSelectedListener. The views are
 * created in onCreateView and the tags are loaded in onActivityCreated, after those views exist.
 * The delete icon clears the shown tags, the in-memory list and the stored history together.
 */
package topic.body;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.WordWrapView;

import app.net.http2.DisplayUtils;
import app.base.BaseFragment;
import e.g.u.v0.groupdb.GroupSearchHistoryDao;
import e.g.u.v0.groupdb.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryFragment extends BaseFragment implements View.OnClickListener {
  public WordWrapView tagContainer2;
  public ImageView deleteButton;
  public List<SearchHistoryItem> historyTags;
  public List<SearchHistoryItem> suggestedTags;
  public OnTagSelectedListener listener;
  public GroupSearchHistoryDao historyManager;

  public interface OnTagSelectedListener {
    public void onTagSelected(String tag);
  }

  /**
   * Builds a 34dp-tall, wrap-width tag; on click it reads its own text back and reports it.
   */
  private View createTagView(String s) {
    TextView tv = new TextView(getActivity());
    tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        DisplayUtils.dp2px(getActivity(), 34.0f)));
    tv.setTextColor(getResources().getColor(R.color.normal_gray));
    tv.setTextSize(16);
    tv.setGravity(Gravity.CENTER);
    tv.setBackgroundResource(R.drawable.mark_bg);
    tv.setText(s);
    tv.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        TextView text = (TextView) v;
        notifyTagClicked(text.getText().toString());
      }
    });
    return tv;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.search_group, null);
    tagContainer2 = (WordWrapView) root.findViewById(R.id.view_wordwrap);
    deleteButton = (ImageView) root.findViewById(R.id.iv_delete);
    deleteButton.setOnClickListener(this);
    return root;
  }

  /**
   * historyManager has to be assigned before addSuggestedTags, which reads from it.
   */
  private void initTags() {
    historyTags = new ArrayList<SearchHistoryItem>();
    suggestedTags = new ArrayList<SearchHistoryItem>();
    historyManager = GroupSearchHistoryDao.getInstance(getActivity());
    // Fills historyTags from storage; suggestedTags ends up holding the full stored list.
    addSuggestedTags(historyTags);

    for (int i = 0; i < historyTags.size(); i++) {
      tagContainer2.addView(createTagView(historyTags.get(i).getKeyword()));
    }

  }

  private void addSuggestedTags(List<SearchHistoryItem> list) {
    // Replaces the empty list created in initTags; a null result adds nothing, and with 15 stored
    // entries only the first ten are copied.
    this.suggestedTags = historyManager.listAll();
    if (suggestedTags != null) {
      // show at most 10 stored entries
      if (suggestedTags.size() > 10) {
        list.addAll(suggestedTags.subList(0, 10));
      } else {
        list.addAll(suggestedTags);
      }
    }
  }

  /**
   * Hides the soft keyboard for the window that the given view is attached to.
   */
  private void hideKeyboard(View v) {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initTags();
  }

  @Override
  public void onAttach(Activity activity) {

    super.onAttach(activity);
    // The listener is set only when the host implements the interface; otherwise notifyTagClicked
    // drops every tap.
    if (activity instanceof OnTagSelectedListener) {
      this.listener = (OnTagSelectedListener) activity;
    }
  }

  public void notifyTagClicked(String q) {
    if (listener != null) {
      listener.onTagSelected(q);
    }
  }

  /**
   * Linear search by exact keyword match that returns the first matching index or -1; for keywords
   * a and b, searching b gives 1, and a null keyword in the list throws.
   */
  public static int indexOfTag(String tag, List<SearchHistoryItem> tags) {
    int index = 0;

    for (SearchHistoryItem t : tags) {
      if (t.getKeyword().equals(tag)) {
        return index;
      }

      index++;
    }

    return -1;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Clears the views, the in-memory list and the stored history in one step, so the screen and
      // storage stay in step.
      case R.id.iv_delete:
        tagContainer2.removeAllViews();
        historyTags.clear();
        historyManager.clearAll();
        break;
    }
  }
}
