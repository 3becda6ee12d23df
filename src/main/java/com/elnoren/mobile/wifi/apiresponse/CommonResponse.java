package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.CommonFieldsBean;

/**
 * Reply of the attendance server to a face check or punch validation: success, message and the check's result fields.
 */
public class CommonResponse {
    public boolean success;
    public String msg;
    public CommonFieldsBean data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public CommonFieldsBean getData() {
        return data;
    }

    public void setData(CommonFieldsBean data) {
        this.data = data;
    }
}
