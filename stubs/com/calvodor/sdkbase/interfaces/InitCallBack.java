/* Stand-in for the RongKe cloud meeting SDK (com.calvodor sdkbase / multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.sdkbase.interfaces;

public interface InitCallBack {
    void onSuccess();

    void onFail(int code);
}
