package com.elnoren.mobile.notify.bean;

/**
 * A page of notices from the server.
 */
public class TNoticeData {

}
