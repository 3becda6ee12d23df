package com.elnoren.mobile.chat;

/**
 * The buttons of an attachment's long-press menu, in menu order.
 */
public enum PopupItemButton {
    BUTTON_COPY, BUTTON_SAVE_TO_CLOUD, BUTTON_FORWARD, BUTTON_REPORT, BUTTON_SELECT_ALL
}
