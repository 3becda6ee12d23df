package com.elnoren.mobile.main.branch.model;

/**
 * A language the app can be shown in: its name and locale code.
 */
public class LanguageItem {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
