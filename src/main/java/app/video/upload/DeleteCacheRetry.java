/*
 * Runs on the main thread after a note-store note has been saved with its uploaded video. It asks
 * NoteManager to upload that note by cid, then applies the video to the upload attachment.
 */
package app.video.upload;

import com.elnoren.mobile.note.Note;

import app.note.sync.NoteManager;
import app.async.TaskCallback;

/**
 * 修改笔记中视频节点后同步笔记，并更新附件中的视频信息
 */
public class DeleteCacheRetry implements Runnable {

    public final NoteVideoUpdater Updater;
    public final Note note;

    public DeleteCacheRetry(NoteVideoUpdater Updater, Note note) {
        this.Updater = Updater;
        this.note = note;
    }

    public void run() {
        NoteManager.getInstance(VideoUploader.getContext()).uploadNotes(note.getCid(), null);
        VideoUploader.applyUploadedVideo(Updater.video, Updater.uploadAttachment);
    }
}
