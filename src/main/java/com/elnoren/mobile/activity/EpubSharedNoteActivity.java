/*
 * Shows OpenedNoteListFragment for the note ids passed in the noteCids extra. It replaces the
 * fragmentContent container once, in onCreate, after the layout has been set.
 */
package com.elnoren.mobile.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import app.note.detail2.OpenedNoteListFragment;

public class EpubSharedNoteActivity extends BaseActivity {
    /**
     * Intent extra key. Its string is handed straight to the fragment and is null if the caller
     * did not set it.
     */
    public static final String noteCidsKey = "noteCids";

    private void showNoteFragment() {
        String noteCids = getIntent().getStringExtra(noteCidsKey);
        Fragment fragment = OpenedNoteListFragment.newInstance(noteCids);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragmentContent, fragment)
                .commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub_shared_note);
        // Must come after setContentView, because the replace targets a container inside that
        // layout.
        showNoteFragment();
    }


}
