/*
 * Base reply shape shared by the course responses that extend it: a numeric result, a boolean
 * status and two message strings. It does not implement Parcelable itself. Instead it offers
 * writeToParcel and a protected Parcel constructor, which subclasses can call to parcel these four
 * fields first.
 */
package com.elnoren.mobile.misavio.model;

import android.os.Parcel;

/**
 * A course server reply: result (or status) tells success, msg or errorMsg what to show.
 */
public class CourseBaseResponse {
    private int result;
    private boolean status;
    private String msg;
    private String errorMsg;

    public CourseBaseResponse() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected CourseBaseResponse(Parcel in) {
        result = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, matching writeByte below; any
        // nonzero byte reads back as true.
        status = in.readByte() != 0;
        msg = in.readString();
        errorMsg = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeString(msg);
        dest.writeString(errorMsg);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
