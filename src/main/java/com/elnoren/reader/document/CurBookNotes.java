package com.elnoren.reader.document;

/** The notes of a book, as JSON, handed to and from the native parser. */
public class CurBookNotes {

    public String notesJson;
    public int count;
}
