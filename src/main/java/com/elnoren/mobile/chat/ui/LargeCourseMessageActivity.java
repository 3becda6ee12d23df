package com.elnoren.mobile.chat.ui;

/**
 * The course chat of a class that has no chat group (a large course): the course's messages and
 * missions (extra "chatCourseInfo"), where mission cards show their unread badge.
 */
public class LargeCourseMessageActivity extends CourseChatActivity {
}
