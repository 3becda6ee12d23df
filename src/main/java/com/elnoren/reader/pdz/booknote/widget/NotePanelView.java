package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.widget.NotePanel;

/**
 * Note panel of the page reader: one button per note style (1 rect highlight, 2 note icon,
 * 3 highlight line, 4 freedom line, 5 line) and a done button (style -1) that leaves editing.
 * The chosen style is shown selected and handed to the listener.
 */
public class NotePanelView extends NotePanel implements View.OnClickListener {

    public static final int STYLE_DONE = -1;

    public OnNotePanelClickListener listener;
    public int selected;

    public NotePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        String[] names = getResources().getStringArray(R.array.lib_reader_pdz_note_styles);
        for (int i = 0; i < names.length; i++) {
            addStyleButton(names[i], i + 1);
        }
        addStyleButton(getResources().getString(R.string.lib_reader_pdz_note_done), STYLE_DONE);
    }

    private void addStyleButton(String name, int style) {
        TextView button = new TextView(getContext());
        button.setText(name);
        button.setTag(style);
        button.setPadding(24, 16, 24, 16);
        button.setTextColor(getResources().getColor(R.color.lib_reader_pdz_note_text));
        button.setBackgroundColor(getResources().getColor(R.color.lib_reader_pdz_note_bg));
        button.setOnClickListener(this);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Marks the button of the style as chosen. */
    public void setSelect(int style) {
        selected = style;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean on = Integer.valueOf(style).equals(child.getTag());
            child.setSelected(on);
            child.setBackgroundColor(getResources().getColor(on ? R.color.lib_reader_pdz_note_bg_selected : R.color.lib_reader_pdz_note_bg));
        }
    }

    public void setOnNotePanelClickListener(OnNotePanelClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int style = (Integer) v.getTag();
        if (style != STYLE_DONE) {
            setSelect(style);
        }
        if (listener != null) {
            listener.onStyleSelected(style);
        }
    }

    public interface OnNotePanelClickListener {

        void onStyleSelected(int style);
    }
}
