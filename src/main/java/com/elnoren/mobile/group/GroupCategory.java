/*
 * A category record with id, pid, xpath, name, logo, createTime and count. It has setters only, so
 * it is written by callers, and its values can be read back only through reflection.
 */
package com.elnoren.mobile.group;

public class GroupCategory {

    private int count;
    private String createTime;
    private int id;
    private String logo;
    private String name;
    private int pid;
    private String xpath;

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }
}
