// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

/** One attribute of a conference that was set or removed (handed to onAttributesUpdated). */
public class EMConferenceAttribute {
    public String key;
    public String value;
}
