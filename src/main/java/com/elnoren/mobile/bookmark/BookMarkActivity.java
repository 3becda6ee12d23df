/*
 * Hosts a BookmarkFragment as this activity's screen. On creation the fragment is placed into the
 * rlContainer view of the inflated layout through a replace transaction.
 */
package com.elnoren.mobile.bookmark;

import android.os.Bundle;

import com.elnoren.mobile.R;

import app.base.BaseActivity2;
import app.main.ui.bookmark.BookmarkFragment;

public class BookMarkActivity extends BaseActivity2 {
    public BookmarkFragment bookmarkFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadcenter);
        bookmarkFragment = new BookmarkFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer,bookmarkFragment).commit();
    }

}
