/*
 * Packs the values needed to open a course screen into a Parcelable so they can be passed between
 * components: ids, display flags, search state, selection mode, the teacher flag and a
 * CourseAuthority. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order. CREATOR builds every instance that is read back through that constructor.
 */
package com.elnoren.misavio.aphone.ui.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.misavio.CourseAuthority;

/**
 * 课程打开所需的参数包装类
 */
public class CourseArgs implements Parcelable {

    public String title;
    public int mNextPage;

    public String courseId; //课程课程ID
    public String clazzId;//课程班级Id
    public String personId;
    public String courseName;

    public String searchKey;
    public boolean isSearch;
    public String rootId;
    public boolean showToolBar;
    public boolean showSearchBar;
    public boolean showQuoteButton;
    /**
     * Stored as an int, not a boolean, and passed through the parcel unchanged.
     */
    public int mappingCourse; //是否关联课程
    public String unitId;  //单元Id
    public int isMirror;
    public int justShow;

    // 选择模式
    public int selectMode;

    // 是否是老师
    public boolean teacher;

    /**
     * May be null; the parcel round trip keeps a null as null.
     */
    public CourseAuthority courseAuthority;

    /**
     * Leaves every field at its Java default (null strings, 0 ints, false booleans), which callers
     * then fill in through the setters.
     */
    public CourseArgs() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering a field, or
     * adding one on only one side, shifts every later read and corrupts the values. Each boolean
     * comes back from a single byte, and any non-zero byte means true.
     */
    public CourseArgs(Parcel in) {
        title = in.readString();
        mNextPage = in.readInt();
        courseId = in.readString();
        clazzId = in.readString();
        personId = in.readString();
        courseName = in.readString();
        searchKey = in.readString();
        isSearch = in.readByte() != 0;
        rootId = in.readString();
        showToolBar = in.readByte() != 0;
        showSearchBar = in.readByte() != 0;
        showQuoteButton = in.readByte() != 0;
        mappingCourse = in.readInt();
        unitId = in.readString();
        isMirror = in.readInt();
        justShow = in.readInt();
        selectMode = in.readInt();
        teacher = in.readByte() != 0;
        // The CourseAuthority class loader is needed to rebuild the nested Parcelable when the
        // parcel is read somewhere else.
        courseAuthority = in.readParcelable(CourseAuthority.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    /**
     * Writes the fields in the order the Parcel constructor expects. For example, isSearch true is
     * written as byte 1 and read back as 1 != 0, which is true. A new field must be added at the
     * same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(mNextPage);
        dest.writeString(courseId);
        dest.writeString(clazzId);
        dest.writeString(personId);
        dest.writeString(courseName);
        dest.writeString(searchKey);
        dest.writeByte((byte) (isSearch ? 1 : 0));
        dest.writeString(rootId);
        dest.writeByte((byte) (showToolBar ? 1 : 0));
        dest.writeByte((byte) (showSearchBar ? 1 : 0));
        dest.writeByte((byte) (showQuoteButton ? 1 : 0));
        dest.writeInt(mappingCourse);
        dest.writeString(unitId);
        dest.writeInt(isMirror);
        dest.writeInt(justShow);
        dest.writeInt(selectMode);
        dest.writeByte((byte) (teacher ? 1 : 0));
        // The flags are passed on so the nested CourseAuthority is written in the same context.
        dest.writeParcelable(courseAuthority, flags);
    }

    /**
     * Required by the Parcelable contract; readers of Intents and Bundles use it to rebuild
     * CourseArgs objects and arrays of them.
     */
    public static final Creator<CourseArgs> CREATOR = new Creator<CourseArgs>() {
        @Override
        public CourseArgs createFromParcel(Parcel in) {
            return new CourseArgs(in);
        }

        @Override
        public CourseArgs[] newArray(int size) {
            return new CourseArgs[size];
        }
    };

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public int getMappingCourse() {
        return mappingCourse;
    }

    public CourseAuthority getCourseAuthority() {
        return courseAuthority;
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
    }

    public void setMappingCourse(int mappingCourse) {
        this.mappingCourse = mappingCourse;
    }

    public String getTitle() {
        return title;
    }
    public int getmNextPage() {
        return mNextPage;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }
    public boolean isSearch() {
        return isSearch;
    }
    public String getPersonId() {
        return personId;
    }

    public String getSearchKey() {
        return searchKey;
    }
    public String getCourseId() {
        return courseId;
    }
    public String getClazzId() {
        return clazzId;
    }

    public boolean isShowSearchBar() {
        return showSearchBar;
    }

    public String getCourseName() {
        return courseName;
    }
    public String getRootId() {
        return rootId;
    }

    public boolean isShowQuoteButton() {
        return showQuoteButton;
    }
    public String getUnitId() {
        return unitId;
    }

    public boolean isShowToolBar() {
        return showToolBar;
    }
    public int getJustShow() {
        return justShow;
    }


    public void setTitle(String title) {
        this.title = title;
    }
    public void setmNextPage(int mNextPage) {
        this.mNextPage = mNextPage;
    }
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }
    public void setShowQuoteButton(boolean showQuoteButton) {
        this.showQuoteButton = showQuoteButton;
    }
    public void setShowSearchBar(boolean showSearchBar) {
        this.showSearchBar = showSearchBar;
    }
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
    public void setShowToolBar(boolean showToolBar) {
        this.showToolBar = showToolBar;
    }

    public void setJustShow(int justShow) {
        this.justShow = justShow;
    }
}
