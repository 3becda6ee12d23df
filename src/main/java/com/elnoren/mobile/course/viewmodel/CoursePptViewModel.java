/*
 * Gives the UI class PPT data by passing the request straight to the ClassPptRepository instance
 * taken when the view model is built. loadPpt keeps no state of its own and returns the
 * repository's LiveData unchanged. Callers read its loading, success and error states through
 * Resource2.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.misavio.ClassPPT;

import app.network.Resource2;
import api.response.ClassPptRepository;

public class CoursePptViewModel extends AndroidViewModel {
    public ClassPptRepository repository = ClassPptRepository.getInstance();

    public CoursePptViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<DataModel<ClassPPT>>> loadPpt(String clazzId, String courseId, String cpi) {
        return repository.loadClassPpts(clazzId, courseId, cpi);
    }
}
