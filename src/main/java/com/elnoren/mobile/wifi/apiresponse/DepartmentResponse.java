package com.elnoren.mobile.wifi.apiresponse;

import com.elnoren.mobile.wifi.bean.DepartmentBean;

import java.util.List;

/**
 * Reply of the directory server with the departments the user manages; result 1 is success.
 */
public class DepartmentResponse {
    public int result;
    public String msg;
    public Data data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        public List<DepartmentBean> list;

        public List<DepartmentBean> getList() {
            return list;
        }
    }
}
