/*
 * Adds to the base reply a data object with two integer flags, permission and whether to show the
 * setting. data has no setter and stays null unless it is filled in.
 */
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

        private int show; // 1: 显示该设置项

        public int getHasPermission() {
            return hasPermission;
        }

        public int getShow() {
            return show;
        }
    }
}
