/*
 * Wraps one EMCallStateChangeListener.CallError value, set at construction and read through
 * getError. The public field can also be replaced directly.
 */
package e.g.u.chat.model2;

import com.hyphenate.chat.EMCallStateChangeListener;

public class CallErrorHolder {
    
    public EMCallStateChangeListener.CallError error;

    public CallErrorHolder(EMCallStateChangeListener.CallError error) {
        this.error = error;
    }


    public EMCallStateChangeListener.CallError getError() {
        return error;
    }
}
