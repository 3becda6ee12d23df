/*
 * Serializable holder of a message-centre category: its id, name, a login flag, a unit id and the
 * paging state of its list. page, pageSize and totalCount have setters but no getters, so nothing
 * can read them back through this class.
 */
package com.elnoren.mobile.messagecenter;

/**
 * A category of the message centre, with the paging of its list.
 */
public class MessageCategory implements java.io.Serializable {
    private int id;
    private String name;
    /**
     * An int flag rather than a boolean; it stays zero until set.
     */
    private int needLogin;
    private String unitId;
    private int page;
    private int pageSize;
    private int totalCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
