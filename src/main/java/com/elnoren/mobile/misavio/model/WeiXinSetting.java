/*
 * Holds one integer push setting and has no accessors.
 */
package com.elnoren.mobile.misavio.model;

/**
 * 班级是否推送到微信的设置
 */
public class WeiXinSetting {
    private int pushToWeixin;
}
