/*
 * Adds an A- and an A+ button to the shared reader popup. A tap disables both buttons and asks the
 * reader listener for the current zoom size plus or minus one. The buttons stay disabled until
 * initZoomBtnEnable runs again, which re-enables them from the zoom object's state and its size
 * bounds.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.reader.bookreader.EnumReaderButton;

import app.core.reader.EpubBookZoom;

/** The EPUB reader's settings popup: smaller/larger text. */
public class ReadSettingsPopupWindow extends ReaderPopupWindow {

    private EpubBookZoom epubBookZoom;
    private Button zoomOut;
    private Button zoomIn;

    public ReadSettingsPopupWindow(Activity activity, View parent, View view) {
        super(activity, parent, view);
    }

    public void setEpubBookZoom(EpubBookZoom epubBookZoom) {
        this.epubBookZoom = epubBookZoom;
    }

    public void initViews() {
        LinearLayout row = new LinearLayout(activity);
        zoomOut = new Button(activity);
        zoomOut.setText("A-");
        zoomIn = new Button(activity);
        zoomIn.setText("A+");
        zoomOut.setOnClickListener(v -> zoom(v, -1));
        zoomIn.setOnClickListener(v -> zoom(v, 1));
        row.addView(zoomOut);
        row.addView(zoomIn);
        if (getContentView() instanceof ViewGroup) {
            ((ViewGroup) getContentView()).addView(row);
        }
        initZoomBtnEnable();
    }

    private void zoom(View v, int step) {
        if (readerListener != null && epubBookZoom != null) {
            // Both buttons are locked before the request, so repeated taps send no further step
            // until initZoomBtnEnable runs.
            zoomOut.setEnabled(false);
            zoomIn.setEnabled(false);
            // Example: at size 3, A+ asks for 4. The bounds are not checked here; the button
            // states enforce them.
            readerListener.onClickButton(EnumReaderButton.EpubZoom, v, epubBookZoom.getZoomSize() + step);
        }
    }

    /** The zoom buttons work again once no change is being laid out, within the sizes there are. */
    public void initZoomBtnEnable() {
        // Returns early when initViews has not yet built the buttons or no zoom object is set.
        if (zoomIn == null || epubBookZoom == null) {
            return;
        }
        // While zoomState is not 0, both buttons stay disabled whatever the size.
        boolean idle = epubBookZoom.zoomState == 0;
        zoomOut.setEnabled(idle && epubBookZoom.getZoomSize() > EpubBookZoom.MIN_SIZE);
        // Example: at MAX_SIZE only A- is enabled, and at MIN_SIZE only A+.
        zoomIn.setEnabled(idle && epubBookZoom.getZoomSize() < EpubBookZoom.MAX_SIZE);
    }
}
