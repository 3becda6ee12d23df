package lib.common.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A panel of note tools that the note container shows on request. */
public class NoteToolPanel extends LinearLayout {

    public NoteToolPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
