/*
 * Hosts the search fragment under a keyword field and passes input on to it. Each text change goes
 * to onSearchTextChanged, the keyboard's search or done action sends a trimmed SearchEvent, the
 * clear icon empties the field, and cancel notifies the fragment before closing. All listeners
 * call through the fragment field, so onCreate assigns it before registering any of them.
 */
package com.elnoren.mobile.resource.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.core.main.search.SearchEvent;
import app.lifecycle.BaseActivity;

/**
 * The home search screen: a search bar over NewHomeSearchFragment, which searches the
 * collection, notes, groups, courses and contacts as the text changes.
 */
public class NewHomeSearchActivity extends BaseActivity {

    public NewHomeSearchFragment fragment;
    public EditText keywordInput;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_searcher);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        // On a fresh start a new fragment is built from the launch extras, or from an empty Bundle
        // when there are none. It is committed with commitNow so it is attached synchronously.
        // After recreation the fragment manager has already restored the fragment into the
        // container, so it is looked up instead of being added a second time.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            fragment = NewHomeSearchFragment.newInstance(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        } else {
            fragment = (NewHomeSearchFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        keywordInput = findViewById(R.id.et_keyword);
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field holds text; deleting the last
                // character hides it.
                findViewById(R.id.iv_clear).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                fragment.onSearchTextChanged(s.toString());
            }
        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and done both submit, and the text is trimmed, so "  math " searches
                // "math". Returning true consumes the action; any other action returns false and
                // gets its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    fragment.onSearchEvent(new SearchEvent(keywordInput.getText().toString().trim()));
                    return true;
                }
                return false;
            }
        });
        // Starts hidden because the field starts empty.
        findViewById(R.id.iv_clear).setVisibility(View.GONE);
        findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this icon and sends "" to
                // the fragment.
                keywordInput.setText("");
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment hears of the cancel before the activity finishes.
                fragment.onSearchCanceled();
                finish();
            }
        });
    }
}
