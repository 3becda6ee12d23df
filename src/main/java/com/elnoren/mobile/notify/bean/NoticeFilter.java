/*
 * Holds one mail rule of a notice folder as a plain getter/setter object with no parcel code.
 * PullFilter carries these rules a page at a time.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A mail rule of a notice folder: notices from a person (type 1) or a department (type 3) go into the folder.
 */
public class NoticeFilter {

    private int id;
    private int type;
    /**
     * A string id, even though id is an int. It names the matched person or department, according
     * to type.
     */
    private String dataId;
    private String name;
    private String pic;
    /**
     * Stored as a boolean, unlike the int flags used in the other beans of this package.
     */
    private boolean funcDept;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public boolean isFuncDept() {
        return funcDept;
    }

    public void setFuncDept(boolean funcDept) {
        this.funcDept = funcDept;
    }
}
