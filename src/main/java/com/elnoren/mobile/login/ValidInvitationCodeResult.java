package com.elnoren.mobile.login;

/**
 * A validated invitation code: its kind (bizType 1: a person's code), the texts of the next step (des, field), the code and the person it points to.
 */
public class ValidInvitationCodeResult {
    private int bizType;
    private String des;
    private String field;
    private String invitecode;
    private ValidateCodeParams params;

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public ValidateCodeParams getParams() {
        return params;
    }

    public void setParams(ValidateCodeParams params) {
        this.params = params;
    }
}
