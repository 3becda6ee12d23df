package com.elnoren.mobile.course.screenRecorder;

/**
 * A screen-capture command a teacher's chat message carries (parsed from its JSON and posted on
 * the event bus for the recorder).
 */
public class ScreenCaptureConfig {
}
