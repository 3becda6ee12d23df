package com.elnoren.misavio.aphone.ui.webapp;

/**
 * The task a book page belongs to, as the web page sends it ("jobInfor"): the job's id, its
 * token, and whether it is already passed.
 */
public class JobInfo {
    public String jobid;
    public String jtoken;
    public boolean isPass;

    public String getJobid() {
        return jobid;
    }

    public String getJtoken() {
        return jtoken;
    }

    public boolean isPass() {
        return isPass;
    }
}
