/*
 * Makes the web viewer activity host a ChatCourseFragment created from the inherited params field.
 */
package com.elnoren.mobile.misavio.ui;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.chat.course.viewer.ChatCourseFragment;

public class MisaVioLessonWebActivity extends WebAppViewerActivity{
	@Override
	public WebAppViewerFragment createFragment() {
		return ChatCourseFragment.newInstance(params);
	}
}
