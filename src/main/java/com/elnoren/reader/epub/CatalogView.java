/*
 * Shows the reader's catalog tree as a flat list of indented titles. refresh copies the entries
 * from the controller's page list into catalogs and the adapter side by side, so row i is
 * catalogs.get(i). show then checks and scrolls to the entry for the current reading position.
 * Both need a callback whose getReader returns a controller; without one, refresh leaves the list
 * empty and show does nothing.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.ArrayList;
import java.util.List;

import reader.model.DisplaySettings;
import reader.model.NoteListener;
import reader.model.ReaderController;

/**
 * The table of contents of the open EPUB book (entries indented by level); a tap opens the entry.
 */
public class CatalogView extends ListView {

    private CatalogCallback callback;
    /**
     * Kept in step with the adapter rows; a tap maps its position straight into this list.
     */
    private final List<Catalog> catalogs = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    private final NoteListener settingsListener = new NoteListener() {
        @Override
        public void onNoteChanged(DisplaySettings settings) {
            if (settings != null) {
                setBackgroundColor(settings.getBackgroundColor());
            }
        }
    };

    public CatalogView(Context context) {
        super(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            if (callback != null && position < catalogs.size()) {
                callback.onCatalogSelected(catalogs.get(position));
            }
        });
    }

    public void setCatalogViewCallback(CatalogCallback callback) {
        this.callback = callback;
    }

    public NoteListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    /** Reads the entries of the book's page list again. */
    public void refresh() {
        // Both lists are cleared together so their positions stay aligned.
        catalogs.clear();
        adapter.clear();
        ReaderController reader = callback == null ? null : callback.getReader();
        if (reader != null && reader.getPageList() != null) {
            for (Catalog catalog : reader.getPageList().getCatalogTree()) {
                catalogs.add(catalog);
                StringBuilder title = new StringBuilder();
                // Four spaces per level: a level-2 entry gets eight leading spaces.
                for (int i = 0; i < catalog.level; i++) {
                    title.append("    ");
                }
                adapter.add(title.append(catalog.title == null ? "" : catalog.title).toString());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Marks the entry of the reading position. */
    public void show() {
        ReaderController reader = callback == null ? null : callback.getReader();
        if (reader == null || reader.getBookmark() == null) {
            return;
        }
        int selected = -1;
        // Keeps the last entry whose fileId is at or before the current one, so with entry fileIds
        // 1, 3, 5 and a position in file 4 it picks index 1. Entries without a bookmark are
        // skipped, and the result depends on entries appearing in file order.
        for (int i = 0; i < catalogs.size(); i++) {
            Catalog catalog = catalogs.get(i);
            if (catalog.bookmark != null && catalog.bookmark.fileId <= reader.getBookmark().fileId) {
                selected = i;
            }
        }
        // When no entry qualifies, nothing is checked or scrolled.
        if (selected >= 0) {
            setItemChecked(selected, true);
            setSelection(selected);
        }
    }

    public interface CatalogCallback {
        ReaderController getReader();

        void onCatalogSelected(Catalog catalog);
    }
}
