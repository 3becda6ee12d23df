// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only the members the app calls.
package com.iflytek.cloud;

/** Told when an engine is ready: code 0 = ok. */
public interface InitListener {
    void onInit(int code);
}
