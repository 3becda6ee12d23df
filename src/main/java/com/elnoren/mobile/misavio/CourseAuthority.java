/*
 * Carries one int value per course feature or action (course data, notices, sign-in, quizzes,
 * question bank, homework, grading, discussion, reuse, statistics and more), each reachable as a
 * public field or through a getter and setter. The class implements Parcelable so an instance can
 * travel inside an Intent or Bundle. writeToParcel and the Parcel constructor move all 26 fields
 * as plain ints in one fixed order. The no-arg constructor and the setters fill an instance by
 * hand. The order in which the fields are declared plays no part in the parcel layout.
 */
package com.elnoren.mobile.misavio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are public and also have accessors, so callers may write them directly and skip the
 * setters. Nothing here limits the range of any value, and a value that is never set reads as 0.
 */
public class CourseAuthority implements Parcelable {
    /**
     * 资料
     */
    public int courseData;
    /**
     * 编辑资料
     */
    public int editCoursedata;
    /**
     * 下载资料
     */
    public int downloadCoursedata;

    /**
     * 考试试卷库
     */
    public int paperlibrary;
    /**
     * 通知
     */
    public int notice;
    /**
     * 签到
     */
    public int activity;
    /**
     * 测验
     */
    public int examine;

    /**
     * 题库
     */
    public int qbank;
    /**
     * 批阅考试
     */
    public int piyueexam;
    /**
     * 从题库中引入
     */
    public int fetchQbankQuestion;
    /**
     * 编辑问题库
     */
    public int editQbankQuestion;

    /**
     * 作业
     */
    public int homework;
    /**
     * 批阅作业
     */
    public int piyuework;
    /**
     * 编辑章节
     */
    public int editchapter;
    /**
     * 编辑作业
     */
    public int editwork;
    /**
     * 编辑测验/考试
     */
    public int editexam;


    /**
     * 答疑讨论
     */
    public int discuss;

    /**
     * 课程信息
     */
    public int information;


    /**
     * 作业库
     */
    public int worklibrary;
    /**
     * 后台编辑作业关联
     */
    public int editWorkRelation;
    /**
     * 后台编辑测验/考试关联
     */
    public int editExamRelation;
    /**
     * 复用课程
     */
    public int coursereuse;
    /**
     * 数据分析
     */
    public int statistics;

    /**
     * 题库中的题目可以导出
     */
    public int allowedExportQuestion;

    /**
     * 允许使用ppt
     */
    public int allowedUsePpt;

    /**
     * Each getter returns its field exactly as stored, with no mapping or default beyond the int
     * zero.
     */
    public int getCoursereuse() {
        return coursereuse;
    }

    public int getStatistics() {
        return statistics;
    }

    public int getEditExamRelation() {
        return editExamRelation;
    }

    public int getEditWorkRelation() {
        return editWorkRelation;
    }

    public int getWorklibrary() {
        return worklibrary;
    }

    public int getPiyueexam() {
        return piyueexam;
    }

    public int getEditexam() {
        return editexam;
    }

    public int getEditwork() {
        return editwork;
    }

    public int getPiyuework() {
        return piyuework;
    }

    public int getHomework() {
        return homework;
    }

    public int getDiscuss() {
        return discuss;
    }

    public int getNotice() {
        return notice;
    }

    public int getQbank() {
        return qbank;
    }

    public int getExamine() {
        return examine;
    }

    public int getPaperlibrary() {
        return paperlibrary;
    }

    public int getEditchapter() {
        return editchapter;
    }

    public int getActivity() {
        return activity;
    }

    public int getDownloadCoursedata() {
        return downloadCoursedata;
    }

    public int getCourseData() {
        return courseData;
    }

    public int getInformation() {
        return information;
    }

    public int getFetchQbankQuestion() {
        return fetchQbankQuestion;
    }

    public int getEditCoursedata() {
        return editCoursedata;
    }

    public int getEditQbankQuestion() {
        return editQbankQuestion;
    }

    public int getAllowedExportQuestion() {
        return allowedExportQuestion;
    }

    public int getAllowedUsePpt() {
        return allowedUsePpt;
    }

    /**
     * Setters store the argument unchecked, so any int, including negatives, is kept and later
     * written to the parcel as is.
     */
    public void setInformation(int information) {
        this.information = information;
    }

    /**
     * Leaves every field at 0 until setters or direct assignment fill it. Parcel-based creation
     * goes through the constructor that takes a Parcel instead.
     */
    public CourseAuthority() {
    }

    public void setEditchapter(int editchapter) {
        this.editchapter = editchapter;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }

    public void setEditWorkRelation(int editWorkRelation) {
        this.editWorkRelation = editWorkRelation;
    }

    public void setEditExamRelation(int editExamRelation) {
        this.editExamRelation = editExamRelation;
    }

    public void setCoursereuse(int coursereuse) {
        this.coursereuse = coursereuse;
    }

    public void setEditwork(int editwork) {
        this.editwork = editwork;
    }

    public void setEditexam(int editexam) {
        this.editexam = editexam;
    }

    public void setWorklibrary(int worklibrary) {
        this.worklibrary = worklibrary;
    }

    public void setPiyueexam(int piyueexam) {
        this.piyueexam = piyueexam;
    }

    public void setPiyuework(int piyuework) {
        this.piyuework = piyuework;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public void setQbank(int qbank) {
        this.qbank = qbank;
    }

    public void setExamine(int examine) {
        this.examine = examine;
    }

    public void setPaperlibrary(int paperlibrary) {
        this.paperlibrary = paperlibrary;
    }

    public void setCourseData(int courseData) {
        this.courseData = courseData;
    }

    public void setEditCoursedata(int editCoursedata) {
        this.editCoursedata = editCoursedata;
    }

    public void setDownloadCoursedata(int downloadCoursedata) {
        this.downloadCoursedata = downloadCoursedata;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public void setFetchQbankQuestion(int fetchQbankQuestion) {
        this.fetchQbankQuestion = fetchQbankQuestion;
    }

    public void setEditQbankQuestion(int editQbankQuestion) {
        this.editQbankQuestion = editQbankQuestion;
    }

    public void setAllowedExportQuestion(int allowedExportQuestion) {
        this.allowedExportQuestion = allowedExportQuestion;
    }

    public void setAllowedUsePpt(int allowedUsePpt) {
        this.allowedUsePpt = allowedUsePpt;
    }

    /**
     * Android finds this field by the exact name CREATOR, so it must stay public, static and final
     * for CourseAuthority to be read back from a Parcel.
     */
    public static final Parcelable.Creator<CourseAuthority> CREATOR = new Parcelable.Creator<CourseAuthority>() {
        @Override
        public CourseAuthority createFromParcel(Parcel source) {
            return new CourseAuthority(source);
        }

        @Override
        public CourseAuthority[] newArray(int size) {
            // Returns an array whose slots are all null; the framework fills them afterwards.
            return new CourseAuthority[size];
        }
    };

    /**
     * Returns 0 because only ints are written, with no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format. The Parcel constructor must read the same fields in
     * the same sequence, and a new field has to go into both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.paperlibrary);
        parcel.writeInt(this.activity);
        parcel.writeInt(this.examine);
        parcel.writeInt(this.courseData);
        parcel.writeInt(this.qbank);
        parcel.writeInt(this.piyueexam);
        parcel.writeInt(this.fetchQbankQuestion);
        parcel.writeInt(this.piyuework);
        parcel.writeInt(this.editchapter);
        parcel.writeInt(this.editCoursedata);
        parcel.writeInt(this.editwork);
        parcel.writeInt(this.editExamRelation);
        parcel.writeInt(this.notice);
        parcel.writeInt(this.downloadCoursedata);
        parcel.writeInt(this.homework);
        parcel.writeInt(this.editQbankQuestion);
        parcel.writeInt(this.editWorkRelation);
        parcel.writeInt(this.coursereuse);
        parcel.writeInt(this.worklibrary);
        parcel.writeInt(this.editexam);
        // courseset is declared at the end of the class but travels between editexam and
        // information, because only this sequence counts.
        parcel.writeInt(this.courseset);
        parcel.writeInt(this.information);
        parcel.writeInt(this.statistics);
        parcel.writeInt(this.discuss);
        parcel.writeInt(this.allowedExportQuestion);
        parcel.writeInt(this.allowedUsePpt);
    }

    /**
     * Reads back the 26 ints in the order writeToParcel wrote them. If one field were added to
     * writeToParcel but not here, say right after editexam, courseset would receive that new value
     * and every later field, down to allowedUsePpt, would shift by one slot.
     */
    public CourseAuthority(Parcel in) {
        this.paperlibrary = in.readInt();
        this.activity = in.readInt();
        this.examine = in.readInt();
        this.courseData = in.readInt();
        this.qbank = in.readInt();
        this.piyueexam = in.readInt();
        this.fetchQbankQuestion = in.readInt();
        this.piyuework = in.readInt();
        this.editchapter = in.readInt();
        this.editCoursedata = in.readInt();
        this.editwork = in.readInt();
        this.editExamRelation = in.readInt();
        this.notice = in.readInt();
        this.downloadCoursedata = in.readInt();
        this.homework = in.readInt();
        this.editQbankQuestion = in.readInt();
        this.editWorkRelation = in.readInt();
        this.coursereuse = in.readInt();
        this.worklibrary = in.readInt();
        this.editexam = in.readInt();
        // Read at the same position where writeToParcel writes it, keeping the fields that follow
        // aligned.
        this.courseset = in.readInt();
        this.information = in.readInt();
        this.statistics= in.readInt();
        this.discuss = in.readInt();
        this.allowedExportQuestion = in.readInt();
        this.allowedUsePpt = in.readInt();
    }

    /**
     * courseset has its accessors after the parcel code, but it is a full member of the parcel
     * layout like the other fields.
     */
    public int getCourseset() {
        return courseset;
    }

    public void setCourseset(int courseset) {
        this.courseset = courseset;
    }

    /**
     * 开课自主设置
     */
    public int courseset;
}
