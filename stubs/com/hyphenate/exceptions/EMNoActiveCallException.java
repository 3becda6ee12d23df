// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.exceptions;

import com.hyphenate.EMError;

/** No call is going on. */
public class EMNoActiveCallException extends HyphenateException {
    public EMNoActiveCallException(String message) {
        super(EMError.CALL_INVALID_ID, message);
    }
}
