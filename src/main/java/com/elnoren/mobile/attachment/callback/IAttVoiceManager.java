package com.elnoren.mobile.attachment.callback;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;

import app.attachment.ui.callback.ProgressListener;
import app.attachment.ui.callback.UploadObserver;

/**
 * Plays, uploads and tracks the voice attachments shown in lists and editors: the voice views ask it
 * to play or stop a recording, follow its upload and playing progress, and rename it.
 */
public interface IAttVoiceManager {

    /** Playing state of one voice attachment. */
    enum VoicePlayStatus {
        PLAY, PAUSE, STOP, CLOSE
    }

    void addUploadObserver(UploadObserver listener);

    void removeUploadObserver(UploadObserver listener);

    /** Puts the voice back into the upload queue of note uuid (progress = its upload progress). */
    void setVoiceProgress(Attachment attachment, String uuid, int progress);

    int getVoiceStatus(Attachment attachment, int progress, String uuid);

    /** Stops the voice if it is the one playing (it is being deleted or left). */
    void stopIfPlaying(Attachment attachment);

    /** Plays or pauses the voice of the view. */
    void onVoiceClick(ViewAttachmentNewVoice view, Attachment attachment);

    void addProgressListener(ProgressListener listener);

    void removeProgressListener(ProgressListener listener);

    /** Saves a changed title of the voice (in note noteId, when it has one). */
    void updateVoiceTitle(String noteId, Attachment attachment);

    VoicePlayStatus getPlayStatus(Attachment attachment);
}
