package core.base.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search screen of the content center: a keyword box and a search button. The "channel" extra
 * says what is searched (etContent: 8 OPDS, 9 newspapers, 10 audio ...); subclasses give the hint
 * and act on the keyword in doSearch. An empty keyword starts no search.
 */
public class BaseContentSearchActivity extends Activity {

    public static final String EXTRA_SEARCH_URL = "searchUrl";

    protected int etContent;
    protected EditText etSearch;
    protected String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etContent = getIntent().getIntExtra("channel", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);
        etSearch = new EditText(this);
        etSearch.setSingleLine(true);
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setHint(getSearchHint());
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
        Button btnSearch = new Button(this);
        btnSearch.setText(android.R.string.search_go);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(etSearch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(btnSearch);
        setContentView(root);
    }

    private void submit() {
        String text = etSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            doSearch(text);
        }
    }

    public String getSearchHint() {
        return null;
    }

    /** Keeps the keyword and hides the keyboard; subclasses then open the search's result. */
    public void doSearch(String text) {
        keyword = text;
        hideKeyboard();
    }

    /** Leaves the screen; with withResult the keyword goes back to the caller ("keyWord"). */
    public void closeSearch(boolean withResult) {
        hideKeyboard();
        if (withResult) {
            setResult(RESULT_OK, new Intent().putExtra("keyWord", keyword));
        }
        finish();
    }

    /** Opens a result screen with the search address (extra "searchUrl"). */
    protected void startResultActivity(Intent intent, String url) {
        intent.putExtra(EXTRA_SEARCH_URL, url);
        startActivity(intent);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && etSearch != null) {
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }
}
