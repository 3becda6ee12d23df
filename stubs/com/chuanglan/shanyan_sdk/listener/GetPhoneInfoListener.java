/*
 * Stand-in for the Shanyan one-key login SDK's GetPhoneInfoListener: hears the end of taking the phone number.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {

    void getPhoneInfoStatus(int code, String result);
}
