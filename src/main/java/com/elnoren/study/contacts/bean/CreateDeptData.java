package com.elnoren.study.contacts.bean;

/**
 * A team (department) the account created, with its invitation settings.
 */
public class CreateDeptData {

    private String name;
    private Deptconfig deptconfig;

    public String getName() {
        return name;
    }

    public Deptconfig getDeptconfig() {
        return deptconfig;
    }

    /**
     * How people join the team: its invitation code and QR code (shown when showqrcode is 1) and
     * when they expire.
     */
    public static class Deptconfig {
        private int deptid;
        private String incode;
        private int showqrcode;
        private long expiretime;
        private Config config;

        public int getDeptid() {
            return deptid;
        }

        public String getIncode() {
            return incode;
        }

        public int getShowqrcode() {
            return showqrcode;
        }

        public long getExpiretime() {
            return expiretime;
        }

        public Config getConfig() {
            return config;
        }
    }

    /** The QR code of the invitation (an image address). */
    public static class Config {
        private String code2url;

        public String getCode2url() {
            return code2url;
        }
    }
}
