// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

/** The user's push settings on the IM service: the nickname shown and the no-disturb hours. */
public class EMPushConfigs {
    String displayNickname;
    boolean noDisturbOn;
    int noDisturbStartHour = -1;
    int noDisturbEndHour = -1;

    public String getDisplayNickname() {
        return displayNickname;
    }

    public boolean isNoDisturbOn() {
        return noDisturbOn;
    }

    public int getNoDisturbStartHour() {
        return noDisturbStartHour;
    }

    public int getNoDisturbEndHour() {
        return noDisturbEndHour;
    }
}
