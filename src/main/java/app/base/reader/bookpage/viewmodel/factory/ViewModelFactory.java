package app.base.reader.bookpage.viewmodel.factory;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import app.reader.model.ReaderState;

/**
 * Makes the book reader's view models, all sharing the one reader state of the open book: each
 * view model class takes (Application, ReaderState).
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    public final Application application;
    public final ReaderState state;

    public ViewModelFactory(Application application, ReaderState state) {
        this.application = application;
        this.state = state;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            return modelClass.getConstructor(Application.class, ReaderState.class).newInstance(application, state);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + modelClass.getName(), e);
        }
    }
}
