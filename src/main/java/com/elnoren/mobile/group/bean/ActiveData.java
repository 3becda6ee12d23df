/*
 * Wraps a list of ActiveDetailBean, read through getData, which returns null if the list was never
 * assigned.
 */
package com.elnoren.mobile.group.bean;

import java.util.List;

public class ActiveData {

    private List<ActiveDetailBean> data;

    public List<ActiveDetailBean> getData() { return data; }
}
