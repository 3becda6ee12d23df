// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

/** A member of a conference, named by the IM user name. */
public class EMConferenceMember {
    public String memberName;

    EMConferenceMember(String memberName) {
        this.memberName = memberName;
    }
}
