package com.elnoren.reader.document;

/** A note on an EPUB page as the native parser draws it: its id, the text range it covers, its kind and colour. */
public class NoteInfo {

    public int noteId;
    public String startRecord;
    public String endRecord;
    public int noteType;
    public int color;
    public String content;
}
