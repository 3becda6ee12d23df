/*
 * A list view that keeps its own copy of the bookmark records beside an adapter of row strings, in
 * the same order, so one row position indexes both. Taps and long presses look up the record at
 * that position and pass it to the menu listener, which decides the action.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.bookpage.provider.PageNames;
import app.reader.model.DownloadRecord;

/**
 * Bookmarks page of the reader's menu: one row per bookmark (page kind and number in progress and
 * status, the day in path); a tap opens its page, a long press removes it.
 */
public class BookMenuMarkView extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public List<DownloadRecord> marks = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public BookMenuView.OnMenuItemClickListener listener;

    public BookMenuMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    public void setListener(BookMenuView.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setMarks(List<DownloadRecord> list) {
        // Both lists are cleared first, so rows from an earlier call never remain. A null list
        // leaves the menu empty.
        marks.clear();
        adapter.clear();
        if (list != null) {
            marks.addAll(list);
            for (DownloadRecord mark : marks) {
                // Row text joins the page-kind name for progress, the status and the path, with
                // one space and then two spaces between them. The path becomes empty text when it
                // is null.
                adapter.add(PageNames.nameOf(mark.getProgress()) + " " + mark.getStatus() + "  " + (mark.path == null ? "" : mark.path));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onMarkClicked(marks.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onMarkLongClicked(marks.get(position));
        }
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
