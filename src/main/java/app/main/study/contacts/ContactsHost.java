package app.main.study.contacts;

import android.widget.Button;

/**
 * An activity hosting the contact picker whose title bar owns the confirm button; the picker
 * writes the selection count on it and confirms through it.
 */
public interface ContactsHost {
    Button getRightButton();
}
