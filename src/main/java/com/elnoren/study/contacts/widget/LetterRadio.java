package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** One letter of the LetterBar; a click on it jumps the person list to that letter's group. */
public class LetterRadio extends TextView {
    public String letter;

    public LetterRadio(Context context, String letter) {
        super(context);
        this.letter = letter;
        setText(letter);
        setGravity(Gravity.CENTER);
        setTextSize(11);
        setPadding(8, 1, 8, 1);
    }

    public String getLetter() {
        return letter;
    }
}
