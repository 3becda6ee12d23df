package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;

import app.chat.adapter.ForwardSelectFragment;
import app.choice.BackHandler;
import app.search.ui.BaseSearchActivity;

/**
 * Searches the chats to pick or forward to: the picker's arguments (mode, "selectedItems" ...)
 * come as extras; the words typed filter the list. Leaving without confirming hands the
 * selection back.
 */
public class SelectChatSearchActivity extends BaseSearchActivity {
    private ForwardSelectFragment selectFragment;

    @Override
    public String getSearchHint() {
        return getString(R.string.pcenter_message_search);
    }

    @Override
    public BackHandler createSearchFragment() {
        selectFragment = new ForwardSelectFragment();
        selectFragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
        return selectFragment;
    }

    @Override
    public void onBackPressed() {
        if (selectFragment != null && selectFragment.selectedItems != null) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("selectedItems", selectFragment.selectedItems);
            setResult(Activity.RESULT_CANCELED, data);
        }
        super.onBackPressed();
    }
}
