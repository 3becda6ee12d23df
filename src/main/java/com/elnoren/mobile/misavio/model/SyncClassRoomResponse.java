package com.elnoren.mobile.misavio.model;

/**
 * 课堂同步权限的响应
 */
public class SyncClassRoomResponse extends CourseBaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int hasPermission; // 1: 有权限

        public int getHasPermission() {
            return hasPermission;
        }
    }
}
