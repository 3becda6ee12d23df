/*
 * Writes extras into its own launch intent before super.onCreate: the class name of
 * ContactSelectFragment2 under fragment, and showDeptList and showSearchHeader both set to true.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

import app.contacts.select.ContactSelectFragment2;

public class ContactsPersonActivity extends SwipeBackFragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String fragmentName = ContactSelectFragment2.class.getName();
        getIntent().putExtra("fragment", fragmentName);
        getIntent().putExtra("showDeptList",true);
        getIntent().putExtra("showSearchHeader",true);
        super.onCreate(savedInstanceState);
    }

}
