/*
 * Search screen for contacts that hosts a ContactSelectFragment2 and turns on auto-search with
 * search type 4 before super.onCreate runs.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.contacts.select.ContactSelectFragment2;
import app.search.ui.BaseSearchActivity;

public class ContactPersonSearchActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        return new ContactSelectFragment2();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAutoSearch(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onSearch(String key) {
        if (searchHandler != null) {
            // Removes every space, so "a b c" searches as "abc"; nothing happens while no search
            // handler is set.
            searchHandler.setKeyword(key.replaceAll(" ", ""));
        }

    }
}
