/*
 * Declares audio playback control (the current attachment, stop, state callbacks, release) and the
 * camera and album pages of the editors, plus a no-op DEFAULT. Callbacks are added and removed
 * through paired methods so callers can detach them. DEFAULT keeps no list, so every add is
 * forgotten and getCurrentAttachment yields null.
 */
package app.bridge.api;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import app.attachment.NoteImageListener;
import app.audio.AudioStateCallback;
import com.elnoren.mobile.attachment.Attachment;

/**
 * Seam: Audio playback state and camera/album pages of the editors.
 * DEFAULT does nothing and answers false/0/null.
 */
public interface MediaService {

    /**
     * DEFAULT returns null here, so callers must handle a null attachment.
     */
    Attachment getCurrentAttachment();
    void stop(Attachment attachment);
    void addAudioStateCallback(AudioStateCallback callback);
    void removeStateCallback(AudioStateCallback callback);
    /**
     * owner and fields are untyped Objects, so an implementation has to check their types.
     */
    void addListener(Object owner, Object fields);
    void removeCallback(Object callback);
    void release();
    void setImageListener(NoteImageListener listener);
    /**
     * config is untyped; the page's result returns under requestCode.
     */
    void openCamera(Activity activity, Fragment fragment, Object config, int requestCode);
    void openAlbum(Activity activity, Fragment fragment, Bundle bundle, int requestCode);

    MediaService DEFAULT = new NoOpMediaService();

    /**
     * Holds no state: every add and remove is ignored and the getter returns null.
     */
    class NoOpMediaService implements MediaService {
        @Override public Attachment getCurrentAttachment() { return null; }
        @Override public void stop(Attachment attachment) { }
        @Override public void addAudioStateCallback(AudioStateCallback callback) { }
        @Override public void removeStateCallback(AudioStateCallback callback) { }
        @Override public void addListener(Object owner, Object fields) { }
        @Override public void removeCallback(Object callback) { }
        @Override public void release() { }
        @Override public void setImageListener(NoteImageListener listener) { }
        @Override public void openCamera(Activity activity, Fragment fragment, Object config, int requestCode) { }
        @Override public void openAlbum(Activity activity, Fragment fragment, Bundle bundle, int requestCode) { }
    }
}
