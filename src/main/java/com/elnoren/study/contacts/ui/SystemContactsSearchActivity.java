/*
 * Search screen for picking a person: it enables search mode and sets searchType to 4 before
 * super.onCreate, then hands the base class a PersonSelectFragment as the search fragment.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import app.study.social.contacts.select.PersonSelectFragment;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

public class SystemContactsSearchActivity extends BaseSearchActivity {


    @Override
    public BackHandler createSearchFragment() {
        return new PersonSelectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSearchMode(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

}
