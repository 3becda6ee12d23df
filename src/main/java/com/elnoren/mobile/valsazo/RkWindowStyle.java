package com.elnoren.mobile.valsazo;

/** How the live screens show the video: NORMAL (beside the document/chat) or LARGE (full screen). */
public enum RkWindowStyle {
    NORMAL,
    LARGE
}
