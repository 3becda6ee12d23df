/*
 * Filters a chapter list by typed text. onCreate copies the list stored in TempDataCache under
 * "subjectChapters" into chapters, builds a search field above a list in code, and reruns search
 * after every edit. search clears the rows and, for a non-empty keyword, lists each chapter whose
 * label or name contains it, as "label name".
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.iclass.sync.TempDataCache;
import app.lifecycle.BaseActivity;

/**
 * Searches the chapters of a subject (the list SubjectActivity leaves in TempDataCache under
 * "subjectChapters"): the chapters whose label or name contains the typed text.
 */
public class SubjectChapterSearchActivity extends BaseActivity {

    /**
     * Read once in onCreate; later changes to the cached list do not reach this copy.
     */
    private final List<Chapter> chapters = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object cached = TempDataCache.getInstance().get("subjectChapters");
        // Anything not a List, including a missing entry, leaves the chapter list empty, so every
        // search shows no rows.
        if (cached instanceof List) {
            // The cast is unchecked; the elements are only read as Chapter inside search.
            chapters.addAll((List<Chapter>) cached);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText searchEdit = new EditText(this);
        searchEdit.setSingleLine(true);
        ListView listView = new ListView(this);
        // The adapter starts with an empty list, so nothing is shown until text is typed.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(searchEdit);
        root.addView(listView);
        setContentView(root);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so a keyword of only spaces counts as empty and
                // clears the list.
                search(s.toString().trim());
            }
        });
    }

    private void search(String keyword) {
        // Cleared first so each keystroke shows only the matches for the current text, not matches
        // piled up from earlier ones.
        adapter.clear();
        if (!keyword.isEmpty()) {
            for (Chapter chapter : chapters) {
                // A null label or name becomes "" so contains can be called on it; such a chapter
                // can still match through its other field.
                String label = chapter.getLabel() == null ? "" : chapter.getLabel();
                String name = chapter.getName() == null ? "" : chapter.getName();
                // contains is case-sensitive; with keyword "2", a chapter labelled "Chapter 2"
                // named "Sets" matches and shows as "Chapter 2 Sets".
                if (label.contains(keyword) || name.contains(keyword)) {
                    adapter.add(label + " " + name);
                }
            }
        }
        // Tells the list view to redraw with the rows added above.
        adapter.notifyDataSetChanged();
    }
}
