/*
 * Builds a font picker in code. The list starts with the built-in font, followed by the downloaded
 * font named by the "font_object_id" extra when findFont returns one. A RecyclerView shows the
 * list through FontAdapter with the current font preselected. A tap on a row ends the activity
 * with RESULT_OK and that row's object id in "fontId".
 */
package com.elnoren.reader.epub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.elnoren.reader.R;

import java.util.ArrayList;
import java.util.List;

import reader.model.FontAdapter;
import reader.model.font.FontDatabase;

/**
 * Font choice of the EPUB reader: the built-in font and the downloaded font in use
 * ("font_object_id"); the chosen font's id goes back as "fontId" (null for the built-in font).
 */
public class FontSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<BookFont> fonts = new ArrayList<>();
        // The built-in entry is given a display name only; no object id is set on it.
        BookFont builtIn = new BookFont();
        builtIn.setName(getString(R.string.lib_reader_font_default));
        fonts.add(builtIn);
        String fontId = getIntent().getStringExtra("font_object_id");
        // An empty or missing extra skips the database lookup, so only the built-in row is listed.
        BookFont current = TextUtils.isEmpty(fontId) ? null : FontDatabase.getInstance(this).findFont(fontId);
        if (current != null) {
            fonts.add(current);
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        FontAdapter adapter = new FontAdapter(fonts, getResources().getDisplayMetrics().density);
        // The selection follows the list order: index 1 is the found current font and index 0 the
        // built-in one. For example, an id the database cannot find leaves a one-row list with row
        // 0 selected.
        adapter.setSelectedIndex(current != null ? 1 : 0);
        adapter.setOnFontSelectedListener(position -> {
            Intent data = new Intent();
            // The final list captured here is the same list the adapter shows, so position indexes
            // the tapped row's font.
            data.putExtra("fontId", fonts.get(position).getObjectId());
            setResult(RESULT_OK, data);
            finish();
        });
        list.setAdapter(adapter);
        setContentView(list);
    }
}
