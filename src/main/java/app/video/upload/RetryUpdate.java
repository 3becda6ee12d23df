/*
 * Main-thread fallback when a draft cannot be read: applies the uploaded video directly to its
 * UploadAttachment.
 */
package app.video.upload;

/**
 * 笔记不存在时直接更新附件中的视频信息
 */
public class RetryUpdate implements Runnable {
    public final NoteVideoUpdater Updater;

    public RetryUpdate(NoteVideoUpdater Updater) {
        this.Updater = Updater;
    }

    public void run() {
        VideoUploader.applyUploadedVideo(Updater.video, Updater.uploadAttachment);
    }
}
