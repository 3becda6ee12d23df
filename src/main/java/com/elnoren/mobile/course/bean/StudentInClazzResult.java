/*
 * Parcelable record holding an int status, a class id, an int popup flag, a person id and a
 * creation time, alongside four status constants 0 to 3. writeToParcel and the Parcel constructor
 * keep one shared order.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**当前用户是否在班级内学习
 *
 */
public class StudentInClazzResult implements Parcelable {

    /**
     * The four constants have distinct values 0 to 3. Nothing in this class limits
     * whetherStudentInClazz to them, and an unset field reads as 0, the same value as LOOK.
     */
    public final static int LOOK = 0;
    public final static int STUDY = 1;
    public final static int NOCLAZZ = 2;
    public final static int ERROR = 3;
    public int whetherStudentInClazz;
    public String  clazzid;
    /**
     * popupagreement is a plain int and is 0 when never set.
     */
    public int  popupagreement;
    public String  personid;
    /**
     * createtime is kept as a string and never parsed here.
     */
    public String  createtime;

    public StudentInClazzResult(){

    }

    public String getClazzid() {
        return clazzid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getPersonid() {
        return personid;
    }

    public int getPopupagreement() {
        return popupagreement;
    }

    public int getWhetherStudentInClazz() {
        return whetherStudentInClazz;
    }

    public void setClazzid(String clazzid) {
        this.clazzid = clazzid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setPopupagreement(int popupagreement) {
        this.popupagreement = popupagreement;
    }

    public void setWhetherStudentInClazz(int whetherStudentInClazz) {
        this.whetherStudentInClazz = whetherStudentInClazz;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is int, string, int, string, string; the Parcel constructor reads the values by
        // position in exactly this order.
        dest.writeInt(this.whetherStudentInClazz);
        dest.writeString(this.clazzid);
        dest.writeInt(this.popupagreement);
        dest.writeString(this.personid);
        dest.writeString(this.createtime);
    }

    public StudentInClazzResult(Parcel in) {
        this.whetherStudentInClazz = in.readInt();
        this.clazzid = in.readString();
        this.popupagreement = in.readInt();
        this.personid = in.readString();
        this.createtime = in.readString();
    }

    public static final Parcelable.Creator<StudentInClazzResult> CREATOR = new Parcelable.Creator<StudentInClazzResult>() {
        @Override
        public StudentInClazzResult createFromParcel(Parcel source) {
            return new StudentInClazzResult(source);
        }

        @Override
        public StudentInClazzResult[] newArray(int size) {
            return new StudentInClazzResult[size];
        }
    };
}
