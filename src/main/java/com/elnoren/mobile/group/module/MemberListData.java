/*
 * Plain holder: each of its four fields has a getter and setter and no other logic, so result,
 * both messages and the page come back exactly as set.
 */
package com.elnoren.mobile.group.module;

/** Reply of a member-list request: result, msg/errorMsg and the page. */
public class MemberListData<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private MemberData<T> data;

    public int getResult() { return result; }

    public void setResult(int result) { this.result = result; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public String getErrorMsg() { return errorMsg; }

    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }

    public MemberData<T> getData() { return data; }

    public void setData(MemberData<T> data) { this.data = data; }
}
