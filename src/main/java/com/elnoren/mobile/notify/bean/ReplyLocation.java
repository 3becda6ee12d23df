package com.elnoren.mobile.notify.bean;

/**
 * Where a reply of a notice stands in the reply list (its page).
 */
public class ReplyLocation {

}
