package com.elnoren.reader.note;

import android.content.Context;

/** A tag (a small note mark) drawn over a book page. */
public class TagLayer extends NoteLayer {

    public TagLayer(Context context) {
        super(context);
    }
}
