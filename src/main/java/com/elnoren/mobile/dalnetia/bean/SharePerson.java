package com.elnoren.mobile.dalnetia.bean;

/**
 * A person a cloud folder is shared with; role 1 marks a manager of the share.
 */
public class SharePerson {
    public String puid;
    public int role;
    public UserInfo userInfo;

    public String getPuid() {
        return puid;
    }

    public int getRole() {
        return role;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Profile of the person: name, photo and school.
     */
    public static class UserInfo {
        public String puid;
        public String realname;
        public String photo;
        public String schoolname;

        public String getPuid() {
            return puid;
        }

        public String getRealname() {
            return realname;
        }

        public String getPhoto() {
            return photo;
        }

        public String getSchoolname() {
            return schoolname;
        }
    }
}
