/*
 * Writes the outcome of a video upload back into the stored note that holds the video, running on
 * VideoUploader's upload executor. The attachment's source picks the store: the draft DAO for
 * FROM_NOTE_DRAFT, the note store for anything else. isDraft then picks the action: either mark
 * the matching video with status 2, or copy the uploaded resource fields into it. The video is
 * matched among type-29 attachments by local file path. The editor HTML is refreshed, the note is
 * saved, and follow-up sync work is posted to the main handler.
 */
package app.video.upload;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.note.Note;

import app.attachment.popup.NoteDraftSync;
import app.base2.Codes;
import app.editor.html.CommonHtmlEditorManager;
import app.note.store.NoteDraftDao;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;
import app.async.TaskCallback;

import java.util.ArrayList;

public final class NoteVideoUpdater implements Runnable {
    /**
     * True selects the status-only branch. VideoUploader passes true when the local video file is
     * missing, and false after the server returns an object id.
     */
    public final boolean isDraft;

    /**
     * Holds the values to copy in and the local file path used to find the matching attachment. In
     * both of VideoUploader's calls it is the same object as uploadAttachment's att_video.
     */
    public final AttVideo video;

    public final UploadAttachment uploadAttachment;

    public NoteVideoUpdater(UploadAttachment uploadAttachment, boolean flag, AttVideo item) {
        this.uploadAttachment = uploadAttachment;
        isDraft = flag;
        this.video = item;
    }

    public void run() {
        // Draft-sourced notes live in NoteDraftDao and sync through NoteDraftSync. Every other
        // source value uses NoteStore and NoteManager.
        if (uploadAttachment.getFrom() == Codes.FROM_NOTE_DRAFT) {
            if (isDraft) {
                Note note = NoteDraftDao.getInstance(VideoUploader.getContext()).getDraft(uploadAttachment.getId());
                if (note == null) {
                    return;
                }
                ArrayList<Attachment> attachments = note.getAttachment();
                if (attachments == null) {
                    return;
                }

                for (Attachment attachment:attachments) {
                    // Type 29 is the same type code VideoUploader requires before it reads
                    // att_video.
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo AttVideo = attachment.getAtt_video();
                        // TextUtils.equals treats two null paths as equal.
                        if (AttVideo != null && (TextUtils.equals(AttVideo.getFile_path(), video.getFile_path()))) {
                            AttVideo.setStatus(2);
                            note.setAttachment(attachments);
                            if (note.getEditorData() != null) {
                                Attachment tempAttachment = uploadAttachment.getAttachment();

                                // The editor manager receives uploadAttachment's attachment, not
                                // the note's, so that video is given status 2 as well for the HTML
                                // to carry it.
                                tempAttachment.getAtt_video().setStatus(2);
                                note.setEditorData(CommonHtmlEditorManager.getInstance(VideoUploader.getContext()).replaceAttachmentContent(note.getEditorData().getId(), tempAttachment));
                            }

                            // The draft is saved on this worker thread before the sync is posted,
                            // so the save has finished by the time the sync is queued.
                            NoteDraftDao.getInstance(VideoUploader.getContext()).saveDraft(note);
                            VideoUploader.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    NoteDraftSync.getInstance(VideoUploader.getContext()).syncNote(note.getCid());
                                }
                            });
                            // Only the first matching video is changed.
                            break;
                        }
                    }
                }
                // Returning here keeps the status branch from falling into the upload-copy branch
                // below.
                return;
            }
            Note note = NoteDraftDao.getInstance(VideoUploader.getContext()).getDraft(uploadAttachment.getId());
            if (note == null || note.getAttachment() == null) {
                // A missing draft or a null attachment list hands this same updater to RetryUpdate
                // on the main thread. An empty list just ends the run.
                VideoUploader.getMainHandler().post(new RetryUpdate(this));
                return;
            }
            ArrayList<Attachment> atts = note.getAttachment();
            if (atts.isEmpty()) {
                return;
            }
            for (Attachment attachment:atts) {
                // The empty if-body with else-continue skips every attachment that is not type 29.
                if (attachment.getAttachmentType() == 29) {

                } else {
                    continue;
                }
                AttVideo AttVideo = attachment.getAtt_video();
                if (AttVideo != null && TextUtils.equals(attachment.getAtt_video().getFile_path(), video.getFile_path())) {
                    AttVideo.setResid(video.getResid());
                    // Url and objectId are cleared and the server id goes into objectId2, the
                    // field VideoUploader checks to decide a video no longer needs uploading.
                    AttVideo.setUrl(null);
                    AttVideo.setObjectId(null);
                    AttVideo.setObjectId2(video.getObjectId2());
                    // The type comes from VideoUploader's shared videoType, which starts as an
                    // empty string.
                    AttVideo.setType(VideoUploader.getVideoType());
                    // Clearing the local path leaves the saved attachment pointing only at the
                    // uploaded resource.
                    AttVideo.setFile_path(null);
                    AttVideo.setCoverUrl(video.getCoverUrl());

                    AttVideo.setFileLength(video.getFileLength());
                    AttVideo.setVideoLength(video.getVideoLength());
                    AttVideo.setCreateTime(video.getCreateTime());
                    attachment.setAtt_video(AttVideo);
                    note.setAttachment(atts);
                    if (note.getEditorData() != null) {
                        // uploadAttachment's attachment is passed as is. Because its att_video is
                        // the video object, the HTML gets the uploaded values.
                        note.setEditorData(CommonHtmlEditorManager.getInstance(VideoUploader.getContext()).replaceAttachmentContent(note.getEditorData().getId(), uploadAttachment.getAttachment()));
                    }
                    NoteDraftDao.getInstance(VideoUploader.getContext()).saveDraft(note);

                    VideoUploader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            NoteDraftSync.getInstance(VideoUploader.getContext()).syncNote(note.getCid());
                        }
                    });
                    break;
                }
            }
        } else {
            // Same status-only flow as the draft branch, but it goes through NoteStore,
            // replaceAttachmentInDraft and NoteManager.uploadNotes.
            if (isDraft) {
                final Note note = NoteStore.getInstance(VideoUploader.getContext()).getNote(uploadAttachment.getId());
                if (note == null) {
                    return;
                }
                final ArrayList<Attachment> attachments = note.getAttachment();
                if (attachments == null) {
                    return;
                }

                for (Attachment attachment:attachments) {
                    if (attachment.getAttachmentType() == 29) {
                        AttVideo AttVideo = attachment.getAtt_video();
                        if (AttVideo != null && (TextUtils.equals(AttVideo.getFile_path(), video.getFile_path()))) {
                            AttVideo.setStatus(2);
                            note.setAttachment(attachments);
                            if (note.getEditorData() != null) {
                                Attachment tempAttachment = uploadAttachment.getAttachment();

                                tempAttachment.getAtt_video().setStatus(2);
                                note.setEditorData(CommonHtmlEditorManager.getInstance(VideoUploader.getContext()).replaceAttachmentInDraft(note.getEditorData().getId(), tempAttachment));
                            }
                            NoteStore.getInstance(VideoUploader.getContext()).upsertNote(note);

                            VideoUploader.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    NoteManager.getInstance(VideoUploader.getContext()).uploadNotes(note.getCid(), null);
                                }
                            });
                            break;
                        }
                    }
                }
                return;
            }
            final Note note = NoteStore.getInstance(VideoUploader.getContext()).getNote(uploadAttachment.getId());
            String TGTAG = uploadAttachment.getId();
            if (note == null || note.getAttachment() == null) {
                // As in the draft branch, a missing note or a null attachment list is handed to
                // RetryUpdateFallback on the main thread.
                VideoUploader.getMainHandler().post(new RetryUpdateFallback(this));
                return;
            }
            ArrayList<Attachment> atts = note.getAttachment();
            if (atts.isEmpty()) {
                return;
            }
            for (Attachment attachment:atts) {
                if (attachment.getAttachmentType() == 29) {

                } else {
                    continue;
                }
                AttVideo AttVideo = attachment.getAtt_video();
                if (AttVideo != null && TextUtils.equals(attachment.getAtt_video().getFile_path(), video.getFile_path())) {
                    AttVideo.setResid(video.getResid());
                    AttVideo.setUrl(null);
                    AttVideo.setObjectId(null);
                    AttVideo.setObjectId2(video.getObjectId2());
                    AttVideo.setType(VideoUploader.getVideoType());
                    AttVideo.setFile_path(null);
                    AttVideo.setCoverUrl(video.getCoverUrl());

                    AttVideo.setFileLength(video.getFileLength());
                    AttVideo.setVideoLength(video.getVideoLength());
                    AttVideo.setCreateTime(video.getCreateTime());
                    attachment.setAtt_video(AttVideo);
                    note.setAttachment(atts);
                    if (note.getEditorData() != null) {
                        note.setEditorData(CommonHtmlEditorManager.getInstance(VideoUploader.getContext()).replaceAttachmentInDraft(note.getEditorData().getId(), uploadAttachment.getAttachment()));
                    }
                    NoteStore.getInstance(VideoUploader.getContext()).upsertNote(note);

                    // Unlike the draft branch, this one finishes on the main thread with
                    // DeleteCacheRetry. That step uploads the note, then applies the video to the
                    // attachment, which notifies listeners and drops the attachment from
                    // VideoUploader's pending list.
                    VideoUploader.getMainHandler().post(new DeleteCacheRetry(this, note));
                    break;
                }
            }
        }
    }
}
