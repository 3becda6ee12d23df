package com.elnoren.mobile.conferencesw;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The web-app viewer opened from an online lesson (group talk, member and meeting pages): the same
 * container (params from the "webViewerParams" extra), registered as its own screen.
 */
public class MeetingWebViewActivity extends WebAppViewerActivity {
}
