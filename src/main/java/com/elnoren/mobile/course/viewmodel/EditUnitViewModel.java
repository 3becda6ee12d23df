/*
 * Holds the state of a course-unit editing screen and runs its delete and save requests. The
 * screen supplies a course, a unit list and the displayed course items through the setters.
 * deleteUnit and saveUnits each attach a repository LiveData to a MediatorLiveData and wait until
 * it stops loading. On success they update the local lists; in both outcomes they then detach the
 * source and post either the response data or, on error, null. The course must be set before
 * either request, since both read its id.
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
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.ui.EditUnitActivity;

import app.network.Resource2;
import api.response.CourseUnitRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditUnitViewModel extends AndroidViewModel {

    /**
     * Observers receive the response data on success and null on error, so a null value has to be
     * treated as a failed request.
     */
    public MediatorLiveData<com.elnoren.mobile.study.model.Data> deleteResult = new MediatorLiveData<>();
    public MediatorLiveData<com.elnoren.mobile.study.model.Data> saveResult = new MediatorLiveData<>();

    public CourseUnitRepository repository;

    public Course course;
    public List<CourseUnit> units;
    public CourseUnit currentUnit;
    public List<UnitCourseItem> courseItems;

    public EditUnitViewModel(@NonNull Application application) {
        super(application);
        // This list is created once and setUnits only refills it, so any reference to it stays
        // valid.
        units = new ArrayList<>();
        repository = CourseUnitRepository.getInstance();
    }

    public void deleteUnit(@NonNull EditUnitActivity context, CourseUnit unit) {

        // The request takes the course id and the unit's id.
        LiveData<Resource2<com.elnoren.mobile.study.model.Data>> source = repository.fetchCourseData(course.id, unit.getUnitId());

        deleteResult.addSource(source, new Observer<Resource2<com.elnoren.mobile.study.model.Data>>() {
            @Override
            public void onChanged(@Nullable Resource2<com.elnoren.mobile.study.model.Data> resource) {
                // Loading emissions are ignored. A resource that is neither success nor error
                // leaves the source attached.
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        // Only a result code of 1 removes the unit from the local lists. Any other
                        // code is still posted, so the screen can react to it.
                        if (resource.data.getResult() == 1) {
                            removeUnit(unit);
                        }
                        // The source is detached before posting so that later emissions from this
                        // request no longer reach deleteResult.
                        deleteResult.removeSource(source);
                        deleteResult.postValue(resource.data);
                    } else if (resource.isError()) {
                        deleteResult.removeSource(source);
                        deleteResult.postValue(null);
                    }
                }
            }
        });

    }

    private void removeUnit(CourseUnit unit) {

        // An explicit iterator lets the matching item be removed inside the loop without a
        // ConcurrentModificationException. The break means only the first item with that unit id
        // is removed.
        for (java.util.Iterator<UnitCourseItem> iterator = courseItems.iterator();
             iterator.hasNext(); ) {

            UnitCourseItem item = iterator.next();

            if (Objects.equals(unit.getUnitId(), item.getUnit().getUnitId())) {

                // When the removed unit was unfolded, the first remaining item is unfolded instead
                // so one stays open; index 0 is read after the removal.
                boolean unfolded = !item.getUnit().isFold();

                iterator.remove();
                if (unfolded && !courseItems.isEmpty()) {
                    courseItems.get(0).getUnit().setFold(false);
                }
                break;
            }
        }


        // Removing from the list inside this for-each loop is only safe because the loop breaks
        // right after the removal.
        for (CourseUnit unit1 : units) {
            if (Objects.equals(unit.getUnitId(), unit1.getUnitId())) {
                units.remove(unit1);
                break;
            }
        }

    }

    /**
     * Sends the whole current unit list, with names and order as held in units, for the course.
     */
    public void saveUnits(@NonNull EditUnitActivity context) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("courseid", course.id);
        params.put("unitids", buildUnitIdsJson());

        LiveData<Resource2<com.elnoren.mobile.study.model.Data>> result = repository.fetchCourseList(params);
        saveResult.addSource(result, new Observer<Resource2<com.elnoren.mobile.study.model.Data>>() {
            @Override
            public void onChanged(@Nullable Resource2<com.elnoren.mobile.study.model.Data> resource) {
                if (!resource.isLoading()) {
                    if (resource.isSuccess()) {
                        // On success, the names held in units are copied into the displayed course
                        // items before observers are notified.
                        syncUnitNames();
                        saveResult.removeSource(result);
                        saveResult.postValue(resource.data);
                    } else if (resource.isError()) {
                        saveResult.removeSource(result);
                        saveResult.postValue(null);
                    }
                }
            }
        });
    }

    /**
     * Every course item whose unit id matches a unit takes that unit's name. The work is units
     * times items.
     */
    private void syncUnitNames() {
        for (CourseUnit unit : units) {
            for (UnitCourseItem item : courseItems) {
                if (Objects.equals(unit.getUnitId(), item.getUnit().getUnitId())) {
                    item.getUnit().setUnitName(unit.getUnitName());
                }
            }
        }
    }

    /**
     * Produces a JSON array string with one object per unit, in list order, each carrying unitName
     * and unitId. If building fails, the array built up to that point is returned.
     */
    private String buildUnitIdsJson() {
        JSONArray result = new JSONArray();
        try {
            for (CourseUnit unit : units) {
                JSONObject object = new JSONObject();
                object.put("unitName", unit.getUnitName());
                object.put("unitId", unit.getUnitId());
                result.put(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    public void setUnits(List<CourseUnit> units) {
        // The caller's list is copied, so later changes to it do not affect this one.
        this.units.clear();
        this.units.addAll(units);
    }

    public void setCurrentUnit(CourseUnit currentUnit) {
        this.currentUnit = currentUnit;
    }

    public void setCourseItems(List<UnitCourseItem> courseItems) {
        // The caller's list instance is stored as is, so removeUnit changes that same list in
        // place.
        this.courseItems = courseItems;
    }

    public CourseUnit getCurrentUnit() {
        return currentUnit;
    }

    public List<UnitCourseItem> getCourseItems() {
        return courseItems;
    }

    public MediatorLiveData<com.elnoren.mobile.study.model.Data> getDeleteResult() {
        return deleteResult;
    }

    public MediatorLiveData<com.elnoren.mobile.study.model.Data> getSaveResult() {
        return saveResult;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }
}
