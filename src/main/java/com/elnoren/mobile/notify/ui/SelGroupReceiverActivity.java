/*
 * Shows the receiver-group picker by putting the SelGroupsFragment class name in the intent's
 * "fragment" extra before super.onCreate runs, so it is present when the container base starts.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.app.FragmentContainerActivity;

import notice.folder.edit.SelGroupsFragment;

/** Picks receiver groups (SelGroupsFragment, with the intent's extras). */
public class SelGroupReceiverActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("fragment", SelGroupsFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
