/*
 * Wraps a single puid string, readable but with no setter.
 */
package com.elnoren.mobile.group;

public class DynamicPersonInfo {

    private String puid;

    public String getPuid() {
        return puid;
    }
}
