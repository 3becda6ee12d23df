/*
 * Holds five int flags, one per reminder channel, as a plain getter/setter object. These channels
 * are the same five that NoticeRemindInfo stores with flags and times. This class has no parcel
 * code and no logic beyond the accessors.
 */
package com.elnoren.mobile.notify.bean;

/**
 * Which reminder channels (e-mail, SMS, voice, app, WeChat) the account may use when it sends a notice; 1 = shown.
 */
public class NoticeSendAuthInfo {

    /**
     * Each show flag is an int rather than a boolean. Callers compare it with the value given in
     * the class comment.
     */
    private int showEmailRemindSet;
    private int showSmsRemindSet;
    private int showVoiceRemindSet;
    private int showAppRemindSet;
    private int showWxRemindSet;

    public int getShowEmailRemindSet() {
        return showEmailRemindSet;
    }

    public void setShowEmailRemindSet(int showEmailRemindSet) {
        this.showEmailRemindSet = showEmailRemindSet;
    }

    public int getShowSmsRemindSet() {
        return showSmsRemindSet;
    }

    public void setShowSmsRemindSet(int showSmsRemindSet) {
        this.showSmsRemindSet = showSmsRemindSet;
    }

    public int getShowVoiceRemindSet() {
        return showVoiceRemindSet;
    }

    public void setShowVoiceRemindSet(int showVoiceRemindSet) {
        this.showVoiceRemindSet = showVoiceRemindSet;
    }

    public int getShowAppRemindSet() {
        return showAppRemindSet;
    }

    public void setShowAppRemindSet(int showAppRemindSet) {
        this.showAppRemindSet = showAppRemindSet;
    }

    public int getShowWxRemindSet() {
        return showWxRemindSet;
    }

    public void setShowWxRemindSet(int showWxRemindSet) {
        this.showWxRemindSet = showWxRemindSet;
    }
}
