/*
 * Holds the course and unit that an add-unit screen works on, and turns a repository unit lookup
 * into a single CourseUnit value for the UI. loadUnit reads course.id, so setCourse must come
 * before it. Each call attaches the repository's LiveData to unitLiveData and detaches it once a
 * final state arrives. The posted unit carries the requested name; null means the lookup failed.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.fanzhou.to.TData;
import com.elnoren.mobile.course.ui.AddUnitActivity;
import com.elnoren.mobile.study.model.Data;

import app.network.Resource2;
import api.response.CourseUnitRepository;

public class AddUnitViewModel extends AndroidViewModel {
    public Course course;
    public CourseUnit unit;

    public CourseUnitRepository repository;
    /**
     * As a MediatorLiveData, this observes added sources only while it has an active observer, so
     * loadUnit results arrive only while the screen observes it.
     */
    public MediatorLiveData<CourseUnit> unitLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Data> dataLiveData = new MediatorLiveData<>();

    public AddUnitViewModel(@NonNull Application application) {
        super(application);
        repository = CourseUnitRepository.getInstance();
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void loadUnit(AddUnitActivity activity, String unitName) {
        final LiveData<Resource2<TData<CourseUnit>>> source = repository.loadUnits(course.id, unitName);
        // Loading states are skipped. A success with result 1 and data posts the unit; another
        // success result or an error posts null. Either final state removes the source, so later
        // emissions cannot post again.
        unitLiveData.addSource(source, new Observer<Resource2<TData<CourseUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<CourseUnit>> resource) {
                if (resource.isLoading()) return;

                if (resource.isSuccess()) {
                    if (resource.data != null && resource.data.getResult() == 1) {
                        // When result is 1 but no data comes back, nothing is posted and the
                        // source stays attached.
                        if (resource.data.getData() != null) {
                            CourseUnit resUnit = resource.data.getData();
                            // The returned unit is stamped with the name passed to loadUnit, so
                            // observers see the requested name.
                            resUnit.setUnitName(unitName);
                            unitLiveData.removeSource(source);
                            unitLiveData.postValue(resUnit);
                        }

                    } else {
                        unitLiveData.removeSource(source);
                        unitLiveData.postValue(null);
                    }
                } else if (resource.isError()) {
                    unitLiveData.removeSource(source);
                    unitLiveData.postValue(null);
                }
            }
        });
    }

    public MediatorLiveData<CourseUnit> getUnitLiveData() {
        return unitLiveData;
    }

    public CourseUnit getUnit() {
        return unit;
    }

    public void setUnit(CourseUnit unit) {
        this.unit = unit;
    }

    public MediatorLiveData<Data> getDataLiveData() {
        return dataLiveData;
    }

}
