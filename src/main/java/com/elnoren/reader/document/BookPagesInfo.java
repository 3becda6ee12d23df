package com.elnoren.reader.document;

/** A position in an EPUB as the native parser records it (the record string of a word). */
public class BookPagesInfo {

    public String record;

    public BookPagesInfo() {
    }

    public BookPagesInfo(String record) {
        this.record = record;
    }

    @Override
    public String toString() {
        return String.valueOf(record);
    }
}
