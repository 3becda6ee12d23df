package com.elnoren.reader.document;

/** The notes of the page on screen, as JSON, from the native parser. */
public class CurPageNotes {

    public String notesJson;
    public int count;
}
