/*
 * Declares registering a NoteImageListener source, adding NoteImage objects and releasing; DEFAULT
 * ignores all three calls, so images added to it are dropped.
 */
package app.bridge.api;

import com.elnoren.mobile.note.NoteImage;

import app.attachment.NoteImageListener;

public interface NoteImageHandler {

    void addImageSource(NoteImageListener listener);

    void addImage(NoteImage image);

    void release();

    NoteImageHandler DEFAULT = new NoOpNoteImageHandler();

    class NoOpNoteImageHandler implements NoteImageHandler {
        @Override public void addImageSource(NoteImageListener listener) { /* no-op */ }
        @Override public void addImage(NoteImage image) { /* no-op */ }
        @Override public void release() { /* no-op */ }
    }
}
