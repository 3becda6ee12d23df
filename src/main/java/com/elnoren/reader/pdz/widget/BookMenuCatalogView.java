package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.reader.model.BookInfo2;
import app.reader.model.BookInfoGroups;

/**
 * Catalog page of the reader's menu: the book's chapters by title; a tap opens the chapter's
 * page (page type in pageIndex, page number in endPage), and the chapter being read is checked.
 */
public class BookMenuCatalogView extends ListView implements AdapterView.OnItemClickListener {

    public List<BookInfo2> chapters = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public BookMenuView.OnMenuItemClickListener listener;

    public BookMenuCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        setAdapter(adapter);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(this);
    }

    public void setListener(BookMenuView.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setCatalogs(BookInfoGroups catalogs) {
        chapters.clear();
        adapter.clear();
        if (catalogs != null && catalogs.chapters != null) {
            chapters.addAll(catalogs.chapters);
            for (BookInfo2 chapter : chapters) {
                adapter.add(chapter.getTitle());
            }
        }
    }

    /** Checks the last chapter that starts at or before the page (page type, page number). */
    public void setReadingProgress(int pageType, int pageNo) {
        int reading = -1;
        for (int i = 0; i < chapters.size(); i++) {
            BookInfo2 chapter = chapters.get(i);
            if (chapter.getPageIndex() < pageType || (chapter.getPageIndex() == pageType && chapter.getEndPage() <= pageNo)) {
                reading = i;
            }
        }
        if (reading >= 0) {
            setItemChecked(reading, true);
            setSelection(reading);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onAnnotationClicked(chapters.get(position));
        }
    }
}
