package com.elnoren.mobile.notify;

/**
 * The reply to setting or cancelling the top reply of a notice.
 */
public class NoticeReplyTopResult {

}
