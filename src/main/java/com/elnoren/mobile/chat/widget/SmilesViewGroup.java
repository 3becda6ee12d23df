package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The expression panel's page of smileys (a {@link SmilesView}). The delete-key status: 0 hides
 * the delete key, any other shows it.
 */
public class SmilesViewGroup extends FrameLayout {
    private final SmilesView smilesView;

    public SmilesViewGroup(Context context) {
        super(context);
        smilesView = new SmilesView(context);
        addView(smilesView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SmilesView getSmilesView() {
        return smilesView;
    }

    public void setShowDelStatus(int status) {
        smilesView.setShowDel(status != 0);
    }
}
