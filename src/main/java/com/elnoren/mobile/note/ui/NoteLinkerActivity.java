/*
 * Builds a small form in code; OK normalizes the typed text and, if it looks like an address,
 * disables the button and fetches the page on an AsyncTask. When the fetch returns, buildResult
 * pulls title, description and image out of the html with regular expressions, trying Open Graph
 * meta tags before plainer sources, and the activity finishes with RESULT_OK. A failed fetch still
 * returns a result: the title becomes the address itself and the other extras are empty.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lifecycle.BaseActivity;
import app.net.util.HttpHelper;

/**
 * Lets the user paste a web address and returns it as a link attachment: the page is fetched and its title,
 * description and first image are sent back with the address (extras "title", "text", "img", "linker_url").
 */
public class NoteLinkerActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_IMG = "img";
    public static final String EXTRA_URL = "linker_url";

    private EditText urlInput;
    private TextView statusView;
    private Button okButton;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated: 48 px at density 3.0, 24 px at 1.5.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        urlInput = new EditText(this);
        urlInput.setHint("http://");
        urlInput.setSingleLine(true);
        // A caller can prefill the field through the same extra that the result uses for the
        // address.
        String preset = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(preset)) {
            urlInput.setText(preset);
        }
        root.addView(urlInput);
        statusView = new TextView(this);
        root.addView(statusView);
        okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(okButton);
        setContentView(root);
    }

    void submit() {
        String url = normalizeUrl(urlInput.getText().toString());
        // On rejected input the status line shows the expected prefix and the button stays enabled
        // for another try.
        if (url == null) {
            statusView.setText("http://");
            return;
        }
        // Disabled so a second tap cannot start a second fetch; it is never re-enabled because the
        // screen finishes once the fetch returns.
        okButton.setEnabled(false);
        new FetchTask(this, url).execute();
    }

    /** Adds a scheme when missing; null when the text is not an address. */
    public static String normalizeUrl(String text) {
        if (text == null) {
            return null;
        }
        String url = text.trim();
        // Trimming first means leading or trailing spaces are fine, but any inner space rejects
        // the text.
        if (url.isEmpty() || url.contains(" ")) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url.length() > "http://".length() + 2 && url.indexOf('.') > 0 ? url : null;
    }

    /** Builds the result intent from a page's html (title, description, first image). */
    public static Intent buildResult(String url, String html) {
        Intent data = new Intent();
        String title = null;
        String text = null;
        String img = null;
        if (html != null) {
            // These patterns expect property before content inside the tag, and the captured value
            // stops at the first quote of either kind.
            title = firstGroup("<meta[^>]+property=[\"']og:title[\"'][^>]+content=[\"']([^\"']*)[\"']", html);
            if (TextUtils.isEmpty(title)) {
                // Matches lazily across line breaks, taking the text up to the first closing title
                // tag.
                title = firstGroup("<title[^>]*>([\\s\\S]*?)</title>", html);
            }
            text = firstGroup("<meta[^>]+property=[\"']og:description[\"'][^>]+content=[\"']([^\"']*)[\"']", html);
            if (TextUtils.isEmpty(text)) {
                text = firstGroup("<meta[^>]+name=[\"']description[\"'][^>]+content=[\"']([^\"']*)[\"']", html);
            }
            img = firstGroup("<meta[^>]+property=[\"']og:image[\"'][^>]+content=[\"']([^\"']*)[\"']", html);
            if (TextUtils.isEmpty(img)) {
                // The fallback is the src of the first img tag in the page.
                img = firstGroup("<img[^>]+src=[\"']([^\"']+)[\"']", html);
            }
            if (img != null && img.startsWith("//")) {
                img = "http:" + img;
            } else if (img != null && img.startsWith("/")) {
                Matcher m = Pattern.compile("^(https?://[^/]+)").matcher(url);
                if (m.find()) {
                    img = m.group(1) + img;
                }
            }
        }
        // An empty or missing title falls back to the address, while text and img fall back to
        // empty strings, so every extra is present and none is null.
        data.putExtra(EXTRA_TITLE, TextUtils.isEmpty(title) ? url : title.trim());
        data.putExtra(EXTRA_TEXT, text == null ? "" : text.trim());
        data.putExtra(EXTRA_IMG, img == null ? "" : img);
        data.putExtra(EXTRA_URL, url);
        return data;
    }

    private static String firstGroup(String regex, String html) {
        // Case-insensitive, so TITLE or Meta tags match too; only the first match's group 1 is
        // returned, null when nothing matches.
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? m.group(1) : null;
    }

    /**
     * html is null when the fetch threw; buildResult still builds a result from the address alone.
     */
    void onFetched(String url, String html) {
        setResult(Activity.RESULT_OK, buildResult(url, html));
        finish();
    }

    private static class FetchTask extends AsyncTask<Void, Void, String> {
        /**
         * Holds the activity strongly for as long as the fetch runs.
         */
        private final NoteLinkerActivity activity;
        private final String url;

        FetchTask(NoteLinkerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Any exception during the fetch becomes null, so onPostExecute always receives either
            // the page text or null.
            try {
                return HttpHelper.fetchString(url);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String html) {
            // Skips delivery if the screen is already closing, for example after the user left
            // during the fetch.
            if (!activity.isFinishing()) {
                activity.onFetched(url, html);
            }
        }
    }
}
