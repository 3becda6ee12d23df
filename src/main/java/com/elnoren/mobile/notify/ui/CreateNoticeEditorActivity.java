package com.elnoren.mobile.notify.ui;

/**
 * The notice editor as its openers name it (course, group, chat and notice-list screens and the web bridge): the
 * compose screen {@link CreateNoticeActivity2}, which reads the same extras.
 */
public class CreateNoticeEditorActivity extends CreateNoticeActivity2 {
}
