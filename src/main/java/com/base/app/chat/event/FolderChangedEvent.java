package com.base.app.chat.event;

/**
 * The conversation folders changed.
 */
public class FolderChangedEvent {
}
