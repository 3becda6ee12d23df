// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat.adapter;

/** A call session of the SDK's native layer; here only why a call ends. */
public class EMACallSession {
    public enum EndReason {HANGUP, NORESPONSE, REJECT, BUSY, FAIL, UNSUPPORTED, OFFLINE}
}
