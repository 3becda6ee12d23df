package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.study.contacts.SelPersonInfo;

/**
 * Picks the cc receivers of a notice: the receiver picker working on the "selPersonInfoCs"
 * selection it is given, handed back under the same key.
 */
public class SelReceiverScActivity extends SelReceiverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resultKey = "selPersonInfoCs";
        SelPersonInfo cc = getIntent().getParcelableExtra("selPersonInfoCs");
        getIntent().putExtra("selPersonInfo", cc);
        super.onCreate(savedInstanceState);
    }
}
