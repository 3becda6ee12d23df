package com.elnoren.mobile.conferencehx;

import com.elnoren.mobile.meeting.MeetingManageActivity;

/**
 * Members of an online lesson held as a cloud meeting: the meeting's member list and controls,
 * registered as its own screen.
 */
public class LessonMemberActivity extends MeetingManageActivity {
}
