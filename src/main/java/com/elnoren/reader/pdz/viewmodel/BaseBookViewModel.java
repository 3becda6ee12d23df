/*
 * Base AndroidViewModel that keeps the ReaderState passed at construction in the public bookInfo
 * field, which the book, bookmark and note view models all read.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import app.reader.model.ReaderState;

public class BaseBookViewModel extends AndroidViewModel {
    public ReaderState bookInfo;

    public BaseBookViewModel(@NonNull Application application, ReaderState state) {
        super(application);
        bookInfo = state;
    }
}
