/*
 * Declares a voice playback contract: playing an Attachment with or without a PlaybackListener,
 * reading the PlayVoiceAttachment queue and its count, seeking to a long position, and getting or
 * setting the current Attachment. Listeners register in two forms, AudioStateCallback listeners
 * and player callbacks, one of the latter tied to a LifecycleOwner. addStateListener and
 * removeStateListener take the same listener type, so the instance added is the one to pass for
 * removal.
 */
package app.bridge.api;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import app.audio.AudioStateCallback;
import common.app.mobile.player.AttachmentManager;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;

import java.util.List;

public interface VoicePlayer {

    void play(Attachment attachment);

    /**
     * The callback type here is common.app.mobile.player.AttachmentManager, not this package's
     * AttachmentManager.
     */
    void observe(@NonNull LifecycleOwner owner, AttachmentManager callback);
    
    /**
     * Unlike observe, this registration takes no LifecycleOwner.
     */
    void addListener(AttachmentManager callback);

    void removeStateListener(AudioStateCallback listener);
    
    List<PlayVoiceAttachment> getQueue();
    
    int getCount();
    
    void seekTo(long position);
    
    Attachment getCurrent();
    
    void setCurrent(Attachment current);
    
    void playWithCallback(Attachment attachment, VoicePlayer.PlaybackListener listener);

    void addStateListener(AudioStateCallback listener);

    /**
     * Receives a path string and a title string through separate calls.
     */
    interface PlaybackListener {
        void onPath(String path);

        void onTitle(String data);
    }

    VoicePlayer DEFAULT = new NoOpVoicePlayer();

    /**
     * getQueue and getCurrent return null and getCount returns 0, so code using DEFAULT must
     * null-check the queue rather than rely on the count alone.
     */
    class NoOpVoicePlayer implements VoicePlayer {
        @Override public void play(Attachment attachment) { /* no-op */ }
        @Override public void observe(@NonNull LifecycleOwner owner, AttachmentManager callback) { /* no-op */ }
        @Override public void addListener(AttachmentManager callback) { /* no-op */ }
        @Override public void addStateListener(AudioStateCallback listener) { /* no-op */ }
        @Override public List<PlayVoiceAttachment> getQueue() { return null; }
        @Override public int getCount() { return 0; }
        @Override public void seekTo(long position) { /* no-op */ }
        @Override public Attachment getCurrent() { return null; }
        @Override public void setCurrent(Attachment current) { /* no-op */ }
        @Override public void removeStateListener(AudioStateCallback listener) { /* no-op */ }
		@Override
		public void playWithCallback(Attachment attachment,
				VoicePlayer.PlaybackListener listener) {
			
		}
    }
}
