/*
 * Base of socket messages: cmd holds one of the tags below, and type and content hold the payload.
 * Subclasses write their own JSON, and being Serializable lets NoticeBody parcel them.
 */
package com.elnoren.study.screencast.websocket.message;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 *  Socket 传输对象基类
 * */
public abstract class WSBody<T> implements Serializable {
    public String cmd;
    public String type;
    public T content;

    /** 透传命令标识 */
    public static final String TEACH_PLAN_CHANGE_TAG = "teachPlan";
    /** 透传命令标识 */
    public static final String SPOT_LIGHT = "spotLight";
    /** 透传命令标识 */
    public static final String LASER_PAINTER = "laserPPT";

    public abstract JsonObject json();
}
