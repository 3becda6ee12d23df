package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Vertical index of the first letters of the person groups shown beside ContactsPersonList: one
 * LetterRadio per letter, each click goes to the click listener (the list scrolls to the group).
 */
public class LetterBar extends LinearLayout implements View.OnClickListener {
    public OnClickListener clickListener;

    public LetterBar(Context context) {
        this(context, null);
    }

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Replaces the letters; empty heads are skipped. */
    public void setListLetter(List<String> letters) {
        removeAllViews();
        if (letters == null) {
            return;
        }
        for (String letter : letters) {
            if (letter == null || letter.length() == 0) {
                continue;
            }
            LetterRadio radio = new LetterRadio(getContext(), letter);
            radio.setOnClickListener(this);
            addView(radio, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
