/*
 * Stand-in for the Shanyan one-key login SDK's OneKeyLoginListener: hears the end of a one-key login (1000 with the token JSON).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {

    void getOneKeyLoginStatus(int code, String result);
}
