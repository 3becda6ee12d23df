package com.elnoren.reader.epub;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.reader.R;

import base.lib.reader.util.SyncPreferences;

/**
 * Shown over the EPUB reader on its first opening: where to tap to turn pages and to show the
 * menus. A tap closes it for good.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView guide = new TextView(this);
        guide.setGravity(Gravity.CENTER);
        guide.setBackgroundColor(0xCC000000);
        guide.setTextColor(0xFFFFFFFF);
        guide.setText(R.string.lib_reader_guide);
        guide.setOnClickListener(v -> finish());
        setContentView(guide);
        SyncPreferences.setGuideShown(this, 1);
    }
}
