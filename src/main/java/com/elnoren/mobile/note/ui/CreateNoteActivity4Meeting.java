package com.elnoren.mobile.note.ui;

/**
 * Writes a note during an online meeting: the note editor in a screen of its own task, so that it
 * opens over the meeting without closing it.
 */
public class CreateNoteActivity4Meeting extends CreateNoteActivity {
}
