package com.elnoren.mobile.webapp.ui;

/**
 * The web-app viewer opened for pages of toolbar type 2 and the common web links of attachments,
 * notes and messages: the same container (params from the "webViewerParams" extra), registered as its
 * own screen.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
