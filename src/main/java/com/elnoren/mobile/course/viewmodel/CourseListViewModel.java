/*
 * Keeps a full list of resources and splits it into a course list and a clazz list, with the
 * caller's selection placed at the head of the clazz list. Callers set the selection with
 * setSelectedResources, then call updateResources, which refills resources and rebuilds both
 * derived lists in place.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class CourseListViewModel extends AndroidViewModel {
    /**
     * Starts equal to MODE_CLAZZ; the filters never read it, so it only carries a choice between
     * callers.
     */
    public int mode = 1;
    public static final int MODE_COURSE = 0;
    public static final int MODE_CLAZZ = 1;
    public static final int MODE_ALL = 2;

    public List<Resource> clazzResources = new ArrayList<>();
    public List<Resource> courseResources = new ArrayList<>();
    public List<Resource> resources = new ArrayList<>();
    public List<Resource> selectedResources = new ArrayList<>();

    public CourseListViewModel(@NonNull Application application) {
        super(application);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public List<Resource> getClazzResources() {
        return clazzResources;
    }

    public List<Resource> getCourseResources(){
        return courseResources;
    }

    public void updateResources(List<Resource> sources) {
        // Clearing first means sources must not be this very list, as passing getResources() here
        // would leave everything empty.
        resources.clear();
        resources.addAll(sources);
        filterCourses();

        // filterClazz reads selectedResources, so a selection set later shows only after the next
        // updateResources.
        filterClazz();
    }

    public void setResources(List<Resource> resources) {
        // No refiltering happens here; the caller's list becomes the one the next updateResources
        // clears and refills.
        this.resources = resources;
    }

    public void setClazzResources(List<Resource> clazzResources) {
        this.clazzResources = clazzResources;
    }

    public void setCourseResources(List<Resource> courseResources) {
        this.courseResources = courseResources;
    }

    /**
     * The clazz list starts with the current selection and then appends matches. A selected item
     * that also matches is listed once.
     */
    private void filterClazz() {
        Iterator<Resource> iterator = resources.iterator();
        clazzResources.clear();
        // Selected items go in even if they match neither rule; e.g. selection [A] and resources
        // [A, B holding a Clazz, C holding a Course] give [A, B].
        clazzResources.addAll(selectedResources);
        while (iterator.hasNext()) {
            Resource resource = iterator.next();
            if (selectedResources.contains(resource)) {
                continue;
            }
            // filterCourses uses the same cataid test, so such a resource lands in both lists.
            if(Objects.equals(resource.getCataid(), "100000017")) {
                clazzResources.add(resource);
            }else {
                if (resource.getContents() instanceof Clazz) {
                    clazzResources.add(resource);
                }
            }
        }
    }

    private void filterCourses() {
        Iterator<Resource> iterator = resources.iterator();
        courseResources.clear();
        while (iterator.hasNext()) {
            Resource next = iterator.next();
            if(Objects.equals(next.getCataid(), "100000017")) {
                courseResources.add(next);
            }else {
                if (next.getContents() instanceof Course) {
                    courseResources.add(next);
                }
            }
        }
    }

    public List<Resource> getResources() {
        return resources;
    }

    public void setSelectedResources(Set<Resource> selectedResources) {
        this.selectedResources.clear();
        // Copying keeps the field's list object, so references taken earlier stay valid; null or
        // empty leaves it cleared.
        if(selectedResources != null && !selectedResources.isEmpty()){
            this.selectedResources.addAll(selectedResources);
        }
    }
}
