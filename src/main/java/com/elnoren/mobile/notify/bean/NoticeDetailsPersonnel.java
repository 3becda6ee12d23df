package com.elnoren.mobile.notify.bean;

/**
 * The receivers and settings of a sent notice, for sending it again.
 */
public class NoticeDetailsPersonnel {

}
