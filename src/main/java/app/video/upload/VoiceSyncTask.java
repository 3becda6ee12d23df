/*
 * Writes the outcome of one voice upload back into the stored note that owns it. It runs on the
 * upload executor and posts follow-up work to the main thread. The upload's from code picks the
 * store. Codes.CODE_43 uses the draft DAO, replaceAttachmentContent and NoteDraftSync; any other
 * value uses NoteStore, replaceAttachmentInDraft and NoteManager.uploadNotes. The sync flag then
 * picks the edit: true marks the matching voice with status 2, while false copies the uploaded
 * object id and type into it and clears its url, object id and local path. Whenever a note is
 * changed, it is saved before the server sync is posted.
 */
package app.video.upload;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.note.Note;

import app.base2.Codes;
import app.async.TaskCallback;
import com.elnoren.mobile.editor.bean.EditorData;
import app.editor.html.CommonHtmlEditorManager;
import app.attachment.popup.NoteDraftSync;
import app.note.store.NoteDraftDao;
import app.note.store.NoteStore;
import app.note.sync.NoteManager;

import java.util.ArrayList;

public final class VoiceSyncTask implements Runnable {
    private final UploadAttachment attachment;
    /**
     * Holds the constructor's needToDelete argument. True selects the status-2 branches in run;
     * false selects the branches that store the uploaded ids.
     */
    private final boolean sync;
    /**
     * The voice as the upload manager knows it. Its local path is the key used to find the
     * matching attachment in the note, so the match relies on that path still being set when run
     * executes.
     */
    private final AttVoice voice;

    public VoiceSyncTask(final UploadAttachment upload, final boolean needToDelete, final AttVoice attVoice) {
        this.attachment = upload;

        this.sync = needToDelete;

        this.voice = attVoice;
    }

    @Override
    public void run() {
        if (attachment.getFrom() == Codes.CODE_43) {
            if (sync) {
                // With sync true, a draft that cannot be found ends the task with no save, no sync
                // and no listener call.
                final Note note = NoteDraftDao.
                        getInstance(VoiceUploadManager.getContext()).
                        getDraft(attachment.getId());
                if (note != null) {
                    // 更新非结构化信息
                    ArrayList<Attachment> attachmentArrayList = note.getAttachment();
                    boolean found = false;
                    // Only the first attachment of type 26 whose voice has the same local path is
                    // changed. If none matches, the task returns without saving or syncing
                    // anything.
                    for (Attachment attachment1 : attachmentArrayList) {
                        if (attachment1.getAttachmentType() == 26 && attachment1.getAtt_voice() != null && TextUtils.equals(attachment1.getAtt_voice().getLocal_Path(), voice.getLocal_Path())) {
                            attachment1.getAtt_voice().setStatus(2);
                            note.setAttachment(attachmentArrayList);
                            found = true;
                            break;
                        }
                    }
                    if (!found) return;
                    // 更新结构化信息
                    if (note.getEditorData() != null) {
                        // The upload's own attachment is given the same status 2, so the editor
                        // content rebuilt by replaceAttachmentContent carries it. This step is
                        // skipped when the note has no editor data.
                        Attachment attachmentEditor = attachment.getAttachment();
                        attachmentEditor.getAtt_voice().setStatus(2);
                        EditorData html = CommonHtmlEditorManager
                                .getInstance(VoiceUploadManager.getContext())
                                .replaceAttachmentContent(note.getEditorData().getId(), attachmentEditor);
                        note.setEditorData(html);
                    }
                    //保存本地
                    NoteDraftDao.getInstance(VoiceUploadManager.getContext()).saveDraft(note);
                    // Posted only after saveDraft has run, so the draft that NoteDraftSync sends
                    // already holds the change.
                    VoiceUploadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            NoteDraftSync.getInstance(VoiceUploadManager.getContext()).syncNote(note.getCid());
                        }
                    });
                }
            } else {
                // With sync false, a draft that cannot be found still gets the voice through
                // attachVoice on the main thread. That call updates the upload's attachment and
                // notifies listeners.
                final Note note = NoteDraftDao.
                        getInstance(VoiceUploadManager.getContext()).
                        getDraft(attachment.getId());
                attachment.getId();
                if (note != null) {
                    ArrayList<Attachment> attachmentArrayList = note.getAttachment();
                    // Unlike the sync branch, this one checks for a null or empty attachment list
                    // and ends the task on it.
                    if (attachmentArrayList == null || attachmentArrayList.isEmpty()) return;
                    boolean found = false;
                    for (Attachment att : attachmentArrayList) {
                        if (att.getAttachmentType() == 26) {
                            if (att.getAtt_voice() != null && TextUtils.equals(att.getAtt_voice().getLocal_Path(), voice.getLocal_Path())) {
                                // The note's voice takes objectId2 and type from the uploaded
                                // voice, and its url, objectId and local path are cleared. With
                                // the local path gone, a later run for the same path no longer
                                // matches this attachment.
                                AttVoice noteVoice = att.getAtt_voice();
                                noteVoice.setUrl(null);
                                noteVoice.setObjectId(null);
                                noteVoice.setObjectId2(voice.getObjectId2());
                                noteVoice.setType(voice.getType());
                                noteVoice.setLocal_Path(null);

                                att.setAtt_voice(noteVoice);
                                note.setAttachment(attachmentArrayList);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) return;
                    if (note.getEditorData() != null) {
                        // Here the editor content is replaced with the upload's attachment as it
                        // stands, without changing its status.
                        EditorData replaceHtml = CommonHtmlEditorManager
                                .getInstance(VoiceUploadManager.getContext())
                                .replaceAttachmentContent(note.getEditorData().getId(), attachment.getAttachment());
                        note.setEditorData(replaceHtml);
                    }
                    NoteDraftDao.getInstance(VoiceUploadManager.getContext()).saveDraft(note);
                    VoiceUploadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            NoteDraftSync.getInstance(VoiceUploadManager.getContext()).syncNote(note.getCid());
                        }
                    });
                } else {
                    VoiceUploadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            VoiceUploadManager.attachVoice(voice, attachment);
                        }
                    });
                }
            }
        } else {
            // Notes outside the CODE_43 path follow the same two edits against NoteStore. They use
            // replaceAttachmentInDraft for editor content and NoteManager.uploadNotes to push the
            // saved note.
            if (sync) {
                final Note note = NoteStore.getInstance(VoiceUploadManager.getContext()).getNote(attachment.getId());
                if (note != null) {
                    ArrayList<Attachment> attachmentArrayList = note.getAttachment();
                    boolean found = false;
                    for (Attachment attachment1 : attachmentArrayList) {
                        if (attachment1.getAttachmentType() == 26 && attachment1.getAtt_voice() != null && TextUtils.equals(attachment1.getAtt_voice().getLocal_Path(), voice.getLocal_Path())) {
                            attachment1.getAtt_voice().setStatus(2);
                            note.setAttachment(attachmentArrayList);
                            found = true;
                            break;
                        }
                    }
                    if (!found) return;
                    if (note.getEditorData() != null) {
                        Attachment attachmentEditor = attachment.getAttachment();
                        attachmentEditor.getAtt_voice().setStatus(2);
                        EditorData html = CommonHtmlEditorManager.getInstance(VoiceUploadManager.getContext()).
                                replaceAttachmentInDraft(note.getEditorData().getId(), attachmentEditor);
                        note.setEditorData(html);
                    }
                    // upsertNote runs before uploadNotes is posted, so the upload reads the stored
                    // change.
                    NoteStore.getInstance(VoiceUploadManager.getContext()).upsertNote(note);
                    VoiceUploadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Passes a null callback, so the outcome of uploadNotes is not observed
                            // here.
                            NoteManager.getInstance(VoiceUploadManager.getContext()).uploadNotes(note.getCid(), null);
                        }
                    });
                }
            } else {
                final Note note = NoteStore.getInstance(VoiceUploadManager.getContext()).getNote(attachment.getId());
                attachment.getId();
                if (note != null) {
                    ArrayList<Attachment> attachmentArrayList = note.getAttachment();
                    if (attachmentArrayList == null || attachmentArrayList.isEmpty()) return;
                    boolean found = false;
                    for (Attachment att : attachmentArrayList) {
                        if (att.getAttachmentType() == 26) {
                            if (att.getAtt_voice() != null && TextUtils.equals(att.getAtt_voice().getLocal_Path(), voice.getLocal_Path())) {
                                AttVoice noteVoice = att.getAtt_voice();
                                noteVoice.setUrl(null);
                                noteVoice.setObjectId(null);
                                noteVoice.setObjectId2(voice.getObjectId2());
                                noteVoice.setType(voice.getType());
                                noteVoice.setLocal_Path(null);

                                att.setAtt_voice(noteVoice);
                                note.setAttachment(attachmentArrayList);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) return;
                    if (note.getEditorData() != null) {
                        EditorData replaceHtml = CommonHtmlEditorManager
                                .getInstance(VoiceUploadManager.getContext())
                                .replaceAttachmentInDraft(note.getEditorData().getId(), attachment.getAttachment());
                        note.setEditorData(replaceHtml);
                    }
                    NoteStore.getInstance(VoiceUploadManager.getContext()).upsertNote(note);
                    // Unlike the draft branch, a saved note here is also followed by attachVoice.
                    // Listeners are told of success after uploadNotes has been called, on the same
                    // main-thread pass.
                    VoiceUploadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            NoteManager.getInstance(VoiceUploadManager.getContext()).uploadNotes(note.getCid(), null);
                            VoiceUploadManager.attachVoice(voice, attachment);
                        }
                    });
                } else {
                    // A note that cannot be found still gets the voice through attachVoice, as in
                    // the draft branch.
                    VoiceUploadManager.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            VoiceUploadManager.attachVoice(voice, attachment);
                        }
                    });
                }
            }
        }
    }
}
