package com.elnoren.mobile.main.branch.model;

import java.util.List;

/**
 * The unit settings of a person (one per unit).
 */
public class UserUnit {
    private List<UserUnitItem> configList;

    public List<UserUnitItem> getConfigList() {
        return configList;
    }

    public void setConfigList(List<UserUnitItem> configList) {
        this.configList = configList;
    }
}
