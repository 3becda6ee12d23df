/*
 * Turns one book's bookmarks, fetched from the bookmark manager by ssid, into rows of the given
 * layout. Each row shows the bookmark's name and page number, with a text colour that depends on
 * the read mode. The list is fetched once at construction and again on each refresh, while
 * setReadMode only restyles the rows.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.reader.bean.BookReaderInfo;

/** The bookmarks of a book in the reader's bookmark popup. */
public class BookmarkAdapterEx extends BaseAdapter {

    private final Context context;
    private final int layout;
    private final String ssid;
    private final BookReaderInfo.BookmarkManager manager;
    /**
     * Replaced as a whole by refresh, and getCount calls size on it, so the manager must not
     * return null.
     */
    private List<BookReaderInfo.BookmarkManager.Bookmark> items = new ArrayList<>();
    private int readMode;

    public BookmarkAdapterEx(Context context, int layout, String ssid, BookReaderInfo.BookmarkManager manager) {
        this.context = context;
        this.layout = layout;
        this.ssid = ssid;
        this.manager = manager;
        refresh();
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
        notifyDataSetChanged();
    }

    public void refresh() {
        items = manager.getBookmarks(ssid);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BookReaderInfo.BookmarkManager.Bookmark getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        // The label is looked for in three ways in turn: the row itself if it is a TextView, then
        // a child tagged "title", then the first TextView found by findText.
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewWithTag("title");
        if (text == null) {
            text = findText(view);
        }
        if (text != null) {
            BookReaderInfo.BookmarkManager.Bookmark b = getItem(position);
            // Example: a bookmark named "Ch 3" on page 42 shows as "Ch 3  42", with two spaces
            // between.
            text.setText(b.name + "  " + b.pageNo);
            // Read mode 1 gets the light grey text, and any other value gets the dark text.
            text.setTextColor(readMode == 1 ? 0xFFAAAAAA : 0xFF333333);
        }
        return view;
    }

    /**
     * Searches depth-first in child order and returns the first TextView, or null when the tree
     * has none.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findText(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
