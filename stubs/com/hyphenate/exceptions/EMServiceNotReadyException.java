// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.exceptions;

import com.hyphenate.EMError;

/** The IM service is not logged in or not connected. */
public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(String message) {
        super(EMError.USER_NOT_LOGIN, message);
    }
}
