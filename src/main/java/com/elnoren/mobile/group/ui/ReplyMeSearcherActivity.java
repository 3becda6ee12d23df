/*
 * Puts a search bar above a frame that fills the rest of the screen, and nothing is listed until
 * the first search. Each search action with a non-blank keyword replaces the frame's fragment with
 * a fresh reply list in search mode. That list's arguments are a copy of the intent's "args"
 * bundle plus the keyword.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.search.widget.SearchBar;

import app.group.ReplyMeFragment;
import app.lifecycle.BaseActivity;

/**
 * Searches the replies to me: a search box over ReplyMeFragment in search mode; each search shows
 * the replies matching the keyword (the "args" extra are the list's arguments).
 */
public class ReplyMeSearcherActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        final SearchBar searchBar = new SearchBar(this);
        content.addView(searchBar);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_chat_container);
        // Zero height with weight 1 lets the frame take all the height left under the search bar.
        content.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        searchBar.getInput().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBar.getInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimmed, so a keyword of only spaces is ignored rather than searched.
                String keyword = v.getText().toString().trim();
                if (keyword.length() > 0) {
                    search(keyword);
                }
                // Returns true for every action ID, so the editor's default action handling never
                // runs.
                return true;
            }
        });
    }

    private void search(String keyword) {
        Bundle extras = getIntent().getBundleExtra("args");
        // Copied so that the search keys are not written into the intent's own bundle, which every
        // later search reads again.
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putInt("from", ReplyMeFragment.FROM_SEARCH);
        args.putString("searchContent", keyword);
        args.putBoolean("isShowTopBar", false);
        // Allowing state loss keeps a search fired after the activity saved its state from
        // throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_chat_container, ReplyMeFragment.newInstance(args)).commitAllowingStateLoss();
    }
}
