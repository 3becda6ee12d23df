/*
 * Lists the entry titles that an OPDS catalog returns for a keyword. onCreate builds the search
 * address from the catalog's search address and the keyword. SearchTask fetches the feed off the
 * main thread and parses it with parseEntryTitles. When the task ends, the titles replace the
 * adapter's contents.
 */
package com.fanzhou.bookstore.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fanzhou.bookstore.document.OpdsLibraryInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import app.net.http2.HttpHelper;
import core.base.opds.util.OpdsHelper;

/**
 * The results of a search in an OPDS catalog: extras "lib" (the catalog), "keyWord" (encoded
 * keyword). The catalog's OpenSearch address is fetched and the titles of the feed's entries listed.
 */
public class SearchOpdsResultActivity extends Activity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpdsLibraryInfo lib = getIntent().getParcelableExtra("lib");
        String keyword = getIntent().getStringExtra("keyWord");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        // The list becomes the content first, so the screen has a view even when it closes for
        // lack of a catalog.
        if (lib == null) {
            finish();
            return;
        }
        new SearchTask().execute(OpdsHelper.buildSearchUrl(lib.getSearchUrl(), keyword));
    }

    /** The titles of the entries of an OPDS (Atom) feed; empty when it can't be read. */
    static List<String> parseEntryTitles(String feed) {
        List<String> titles = new ArrayList<>();
        if (feed == null) {
            return titles;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(feed));
            boolean inEntry = false;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only titles inside an entry element are kept, so the feed's own title is
                // skipped.
                if (type == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
                    inEntry = true;
                } else if (type == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    inEntry = false;
                } else if (type == XmlPullParser.START_TAG && inEntry && "title".equals(parser.getName())) {
                    // nextText reads the title's text and leaves the parser on its end tag, so the
                    // loop carries on after it.
                    titles.add(parser.nextText());
                }
            }
        } catch (Exception e) {
            // A parse error keeps the titles read before it, so a broken feed can still give a
            // partial list.
            e.printStackTrace();
        }
        return titles;
    }

    private class SearchTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected List<String> doInBackground(String... urls) {
            // A null address and a null response both lead to an empty list.
            return parseEntryTitles(urls[0] == null ? null : HttpHelper.fetchTextQuietly(urls[0]));
        }

        @Override
        protected void onPostExecute(List<String> titles) {
            if (isFinishing()) {
                return;
            }
            // Replaces the old titles rather than appending to them.
            adapter.clear();
            adapter.addAll(titles);
            adapter.notifyDataSetChanged();
        }
    }
}
