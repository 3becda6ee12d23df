package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.reader.pdz.bean.BookNote;

import java.util.ArrayList;
import java.util.List;

import app.bookpage.provider.PageNames;

/**
 * Notes page of the reader's menu: one row per page that has notes (page and time); a tap hands
 * the note on, a long press opens its page.
 */
public class BookMenuNoteView extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public List<BookNote> notes = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public BookMenuView.OnMenuItemClickListener listener;

    public BookMenuNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    public void setListener(BookMenuView.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the list (the reader's own note list, so a note taken out of it goes at the next refresh). */
    public void setNotes(List<BookNote> list) {
        notes = list == null ? new ArrayList<BookNote>() : list;
        adapter.clear();
        for (BookNote note : notes) {
            adapter.add(PageNames.nameOf(note.getPageType()) + " " + note.getPageNo() + "  "
                    + DateFormat.format("yyyy-MM-dd HH:mm", note.getTime()));
        }
    }

    /** Shows the notes again after one was taken out of the list, keeping the row at index in view. */
    public void selectNote(int index) {
        setNotes(notes);
        if (index >= 0 && index < notes.size()) {
            setSelection(index);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onNoteClicked(notes.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onNoteLongClicked(notes.get(position));
        }
        return true;
    }
}
