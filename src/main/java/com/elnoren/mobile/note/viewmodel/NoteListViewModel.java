package com.elnoren.mobile.note.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;

import app.attachment.popup.repository.RecycleBinCountRepository;

/**
 * Data of the note list screen: how much lies in the recycle bin.
 */
public class NoteListViewModel extends ViewModel {

    /** The recycle bin's count once the server answers (null while loading or on failure). */
    public LiveData<NoteRecyclebinResouceCount> getRecycleBinCount() {
        return Transformations.map(RecycleBinCountRepository.getInstance().fetchRecycleBinCount(),
                resource -> resource != null && resource.isSuccessful() && resource.data != null
                        && resource.data.getResult() == 1 ? resource.data.getData() : null);
    }
}
