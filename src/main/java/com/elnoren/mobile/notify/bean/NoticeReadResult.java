package com.elnoren.mobile.notify.bean;

/**
 * The reply to marking a notice read.
 */
public class NoticeReadResult {

}
