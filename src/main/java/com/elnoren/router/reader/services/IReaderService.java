package com.elnoren.router.reader.services;

import android.app.Activity;

import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.router.reader.bean.CBookOnline;

/** What other modules ask of the reader: open a book, or read a PDG book online. */
public interface IReaderService {

    /** Reads a book page by page from the path server (the PDZ reader). */
    void startPdgOnline(Activity activity, CBookOnline book);

    default void openBook(Activity activity, CBook book) {
        CReader.openBook(activity, book);
    }
}
