/*
 * Integer codes naming the request kinds of the meeting manager's API; the private constructor
 * keeps the class from being instantiated.
 */
package com.calvodor.multiVoice.meeting;

/**
 * Kinds of the meeting manager's API requests.
 */
public final class MeetingRequestType {
    public static final int GET_ROOM = 1;
    public static final int MUTE_MEETING = 2;
    public static final int CLOSE_MEETING = 3;
    public static final int MUTE_MEMBER_MEDIA = 4;
    public static final int LOOK_MEMBER_VIDEO = 5;
    public static final int KICK_MEMBER = 6;
    public static final int GET_MEETING_INFO = 7;

    private MeetingRequestType() {
    }
}
