/*
 * A to-do item that Android can pass between components as a Parcel, for example the
 * "scheduleInfo" extra read by ScheduleRemindAlertActivity. Its fields are public and also have
 * plain getters and setters that only assign, so writing a field directly is the same as calling
 * its setter. The Parcel constructor and writeToParcel move twenty fields in one fixed order. flag
 * takes no part in that, so an item read back from a Parcel has flag 0. toString spells out the
 * same twenty fields.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A to-do item of the schedule (ScheduleTable row): cid is the local id, sid the server id; doType marks a change not yet uploaded (1 new, 2 edited, 3 deleted).
 */
public class ScheduleInfo implements Parcelable {

    public int cid;
    public int sid;
    public String account;
    public String title;
    public String content;
    public int priority;
    public int prioritynew;
    public String priorityname;
    /**
     * The three times are plain longs, and 0 is the unset value.
     */
    public long remindtime;
    public long creattime;
    /**
     * ScheduleRemindAlertActivity adds the formatted time to its message only when this is greater
     * than 0.
     */
    public long happentime;
    public int remindState;
    /**
     * ScheduleRemindAlertActivity passes 1 together with cid to ScheduleDao.updateReadState when
     * its dialog closes.
     */
    public int readstate;
    public int donestate;
    public int orderposition;
    public String lable;
    public int lableId;
    public int typefrom;
    public String attContent;
    public int doType;
    /** 1 marks a section header row of the list (a label, "done"), not an item. */
    public int flag;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPrioritynew() {
        return prioritynew;
    }

    public void setPrioritynew(int prioritynew) {
        this.prioritynew = prioritynew;
    }

    public String getPriorityname() {
        return priorityname;
    }

    public void setPriorityname(String priorityname) {
        this.priorityname = priorityname;
    }

    public long getRemindtime() {
        return remindtime;
    }

    public void setRemindtime(long remindtime) {
        this.remindtime = remindtime;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public long getHappentime() {
        return happentime;
    }

    public void setHappentime(long happentime) {
        this.happentime = happentime;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public int getReadstate() {
        return readstate;
    }

    public void setReadstate(int readstate) {
        this.readstate = readstate;
    }

    public int getDonestate() {
        return donestate;
    }

    public void setDonestate(int donestate) {
        this.donestate = donestate;
    }

    public int getOrderposition() {
        return orderposition;
    }

    public void setOrderposition(int orderposition) {
        this.orderposition = orderposition;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getLableId() {
        return lableId;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public int getTypefrom() {
        return typefrom;
    }

    public void setTypefrom(int typefrom) {
        this.typefrom = typefrom;
    }

    public String getAttContent() {
        return attContent;
    }

    public void setAttContent(String attContent) {
        this.attContent = attContent;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Leaves every int and long at 0 and every String null.
     */
    public ScheduleInfo() {
    }

    /**
     * The reads must match writeToParcel field by field in both order and type. Reading remindtime
     * with readInt, for instance, would misalign every field after it.
     */
    protected ScheduleInfo(Parcel in) {
        cid = in.readInt();
        sid = in.readInt();
        account = in.readString();
        title = in.readString();
        content = in.readString();
        priority = in.readInt();
        prioritynew = in.readInt();
        priorityname = in.readString();
        remindtime = in.readLong();
        creattime = in.readLong();
        happentime = in.readLong();
        remindState = in.readInt();
        readstate = in.readInt();
        donestate = in.readInt();
        orderposition = in.readInt();
        lable = in.readString();
        lableId = in.readInt();
        typefrom = in.readInt();
        attContent = in.readString();
        // The last field read. flag is not read here.
        doType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cid);
        dest.writeInt(sid);
        dest.writeString(account);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(priority);
        dest.writeInt(prioritynew);
        dest.writeString(priorityname);
        dest.writeLong(remindtime);
        dest.writeLong(creattime);
        dest.writeLong(happentime);
        dest.writeInt(remindState);
        dest.writeInt(readstate);
        dest.writeInt(donestate);
        dest.writeInt(orderposition);
        dest.writeString(lable);
        dest.writeInt(lableId);
        dest.writeInt(typefrom);
        dest.writeString(attContent);
        // The last field written. Anything added later has to go at the same position in the
        // Parcel constructor.
        dest.writeInt(doType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild items and arrays of items from a Parcel.
     */
    public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel in) {
            return new ScheduleInfo(in);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };

    /** Every field, so two copies compare equal as text when nothing differs. */
    @Override
    public String toString() {
        // String concatenation prints a null field as the text null, so a null title comes out as
        // title='null', the same as a title whose text is null. flag is not included.
        return "ScheduleInfo{"
                + "cid=" + cid
                + ", sid=" + sid
                + ", account='" + account + '\''
                + ", title='" + title + '\''
                + ", content='" + content + '\''
                + ", priority=" + priority
                + ", prioritynew=" + prioritynew
                + ", priorityname='" + priorityname + '\''
                + ", remindtime=" + remindtime
                + ", creattime=" + creattime
                + ", happentime=" + happentime
                + ", remindState=" + remindState
                + ", readstate=" + readstate
                + ", donestate=" + donestate
                + ", orderposition=" + orderposition
                + ", lable='" + lable + '\''
                + ", lableId=" + lableId
                + ", typefrom=" + typefrom
                + ", attContent='" + attContent + '\''
                + ", doType=" + doType
                + '}';
    }
}
