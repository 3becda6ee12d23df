/*
 * Routes the editor's media requests to shared app services and keeps no state of its own.
 * Playback queries and stopping go to the VoiceHelper singleton, and audio state callbacks go to
 * the voice player that ServiceRegistry returns. Note image listeners and release go to the
 * registry's note image handler, which may be absent, and camera and album requests go to its
 * fragment launcher. Each call looks its service up again, so no call needs another to run first.
 */
package app.bridge.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.group.bean.JCameraConfig;

import app.attachment.NoteImageListener;
import app.audio.AudioStateCallback;
import app.bridge.api.MediaService;
import app.bridge.api.NoteImageHandler;
import app.registry.ServiceRegistry;

/**
 * Audio playback goes through VoiceHelper and the voice player slot (AudioAttachmentBridge); note images
 * through the note image slot; camera and album through the course navigator (slot N).
 */
public class MediaServiceImpl implements MediaService {

    @Override
    public Attachment getCurrentAttachment() {
        return VoiceHelper.getInstance().getCurrentAttachment();
    }

    @Override
    public void stop(Attachment attachment) {
        // Playback stops only when the given attachment matches the one VoiceHelper is currently
        // playing, so stopping an attachment that is not playing leaves other playback running.
        Attachment current = getCurrentAttachment();
        // A null argument, or nothing playing, makes this a no-op.
        if (attachment != null && current != null && current.compareTo(attachment)) {
            VoiceHelper.getInstance().stopPlayback();
        }
    }

    @Override
    public void addAudioStateCallback(AudioStateCallback callback) {
        ServiceRegistry.getVoicePlayer().addStateListener(callback);
    }

    @Override
    public void removeStateCallback(AudioStateCallback callback) {
        ServiceRegistry.getVoicePlayer().removeStateListener(callback);
    }

    /**
     * Both arguments are ignored and nothing is registered.
     */
    @Override
    public void addListener(Object owner, Object fields) {
        // The editors register themselves for playback events through addAudioStateCallback.
    }

    @Override
    public void removeCallback(Object callback) {
        // Any object is accepted, but only an AudioStateCallback is removed; anything else, null
        // included, is ignored without error.
        if (callback instanceof AudioStateCallback) {
            removeStateCallback((AudioStateCallback) callback);
        }
    }

    @Override
    public void release() {
        NoteImageHandler handler = ServiceRegistry.getNoteImageHandler();
        // When the registry has no note image handler, release does nothing.
        if (handler != null) {
            handler.release();
        }
    }

    @Override
    public void setImageListener(NoteImageListener listener) {
        NoteImageHandler handler = ServiceRegistry.getNoteImageHandler();
        // With no handler or a null listener, nothing is registered and the caller is not told.
        if (handler != null && listener != null) {
            handler.addImageSource(listener);
        }
    }

    @Override
    public void openCamera(Activity activity, Fragment fragment, Object config, int requestCode) {
        // A config of any other type, or null, launches nothing and reports no error.
        if (config instanceof JCameraConfig) {
            ServiceRegistry.getFragmentLauncher().launchCamera(activity, fragment, (JCameraConfig) config, requestCode);
        }
    }

    @Override
    public void openAlbum(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        // The bundle is passed to the launcher unchecked, null included.
        ServiceRegistry.getFragmentLauncher().launchWithBundle(activity, fragment, bundle, requestCode);
    }
}
