/*
 * Reuses the web viewer screen with its back and done buttons hidden; the done button is still
 * wired so a click acts like the back key.
 */
package com.elnoren.mobile.settings;

import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebAppWebViewer;

public class LearningPortfolio extends WebAppWebViewer {

    public ImageView closeButton;

    @Override
    public void injectViews() {
        // The base method runs first, so btnBack and the layout views exist before they are
        // changed.
        super.injectViews();
        btnBack.setVisibility(View.GONE);
        closeButton = findViewById(R.id.btnDone);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
