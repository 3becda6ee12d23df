/*
 * A screen for choosing a note: it hosts a NoteListFragment built from the intent's extras inside
 * the layout's flContainer.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.note.detail2.NoteListFragment;

/**
 * 选择笔记列表
 */
public class SelectNoteActivity extends BaseActivity {

    public NoteListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        Bundle argsBundle = getIntent().getExtras();
        // All of the intent's extras are passed through unchanged, so callers configure the list
        // through them.
        listFragment = NoteListFragment.newInstance(argsBundle);
        // replace swaps out any fragment already in the container instead of stacking a second
        // one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContainer, listFragment)
                .commit();
    }


}
