/*
 * A plain bean for a message record that holds ids, names, time strings, a list of logos and
 * several int status values. The getters return fields as stored. Setters exist only for gname,
 * isread, msg, name, receivename, sendername and status, so every other field holds only values
 * assigned outside these methods.
 */
package com.elnoren.mobile.group.bean;

import java.util.List;

public class CommentValudateBean {

    private int cataid;
    private String cataname;
    /**
     * disposetime and sendtime are kept as strings, so no parsing or time-zone handling happens
     * here.
     */
    private String disposetime;
    private String fname;
    private int gid;
    private String gname;
    private int id;
    /**
     * ischeck, isread, msgtype and status are plain ints with no range checks, and setIsread and
     * setStatus accept any value.
     */
    private int ischeck;
    private int isread;
    /**
     * getLogos returns this list itself, so a caller's edits to it change the bean.
     */
    private List<String> logos;
    private String msg;
    private int msgtype;
    private String name;
    private String receivename;
    private int sender;
    private String senderlogo;
    private String sendername;
    private String sendtime;
    private int status;

    public int getCataid() {
        return cataid;
    }

    public String getCataname() {
        return cataname;
    }

    public String getDisposetime() {
        return disposetime;
    }

    public String getFname() {
        return fname;
    }

    public int getGid() {
        return gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public int getId() {
        return id;
    }

    public int getIscheck() {
        return ischeck;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public List<String> getLogos() {
        return logos;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReceivename() {
        return receivename;
    }

    public void setReceivename(String receivename) {
        this.receivename = receivename;
    }

    public int getSender() {
        return sender;
    }

    public String getSenderlogo() {
        return senderlogo;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getSendtime() {
        return sendtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
