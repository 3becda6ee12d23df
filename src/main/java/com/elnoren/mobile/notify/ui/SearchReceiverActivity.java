package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import app.choice.BackHandler;
import app.contacts.select.ContactSelectFragment2;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the contacts for notice receivers as the words are typed (ContactSelectFragment2 in
 * choice mode, with the picker's extras); the chosen persons, departments and groups go back as
 * "selectedItems", "selectedDeptItems" and "selectedGroupItems".
 */
public class SearchReceiverActivity extends BaseSearchActivity {

    @Override
    public BackHandler createSearchFragment() {
        ContactSelectFragment2 fragment = new ContactSelectFragment2();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAutoSearch(true);
        super.onCreate(savedInstanceState);
    }
}
