/*
 * Passes note image work to the single uploader instance: set its callback, add images, then reset
 * it on release.
 */
package app.bridge.impl;

import com.elnoren.mobile.note.NoteImage;

import app.attachment.NoteImageListener;
import app.bridge.api.NoteImageHandler;
import cloud.zallario.NoteImageUploader;

public class NoteImageBridgeImpl implements NoteImageHandler {
    @Override
    public void addImageSource(NoteImageListener listener) {
        NoteImageUploader.getInstance().setCallback(listener);
    }

    @Override
    public void addImage(NoteImage image) {
        NoteImageUploader.getInstance().addImage(image);
    }

    @Override
    public void release() {
        NoteImageUploader.getInstance().reset();
    }
}
