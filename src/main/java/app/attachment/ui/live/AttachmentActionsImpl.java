/*
 * Implements the attachment UI's AttachmentListener by passing each callback to an app-side helper
 * or singleton. Voice work goes to the voice controller and manager, opening and editing go to
 * AttachmentOpener, note preloading goes to PreloadManager, unread counts come from
 * UnreadCountManager, and web pages open through the WebHookManager handler. The class keeps no
 * state of its own, so every answer is fetched fresh from those collaborators at call time. The
 * methods that start screens need a Context that can launch activities.
 */
package app.attachment.ui.live;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.login.ui.UserInfoActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;

import app.attachment.AttachmentHelper;
import app.attachment.AttachmentOpener;
import app.attachment.ui.callback.AttachmentListener;
import app.attachment.ui.callback.AttachmentVoiceController;
import app.attachment.ui.callback.LiveAttachmentCallback;
import app.cloud.upload.DalneTiaUtils;
import app.lifecycle.AppManager;
import app.media.HighlightUtils;
import app.note.preload.NotePreloadTask;
import app.video.upload.UnreadCountManager;
import app.webapp.preload.PreloadManager;
import app.zendalin.hook.WebHookManager;

import java.util.Objects;

public class AttachmentActionsImpl implements AttachmentListener {
    @Override
    public boolean isVoiceEnabled() {
        // Reads the global AppConfig flag on every call, so a later change to that flag takes
        // effect without re-creating this object.
        return app.core.AppConfig.voiceEnabled;
    }

    @Override
    public boolean isAttachmentLocal(Attachment attachment) {
        // True when DalneTiaUtils classifies the attachment as audio; nothing here checks a file
        // on disk.
        return DalneTiaUtils.isAudioAttachment(attachment);
    }

    @Override
    public Attachment resolveAttachment(Attachment attachment) {
        return AttachmentHelper.toVoiceAttachment(attachment);
    }

    @Override
    public AttachmentVoiceController getVoiceController() {
        return VoiceAttachmentController.getInstance();
    }

    @Override
    public boolean canShowAttachment(Context context) {
        // True only for a LargeCourseMessageActivity or a subclass of it; an application context,
        // any other activity, or a null context gives false.
        return context instanceof LargeCourseMessageActivity;
    }

    @Override
    public IAttVoiceManager getVoiceManager() {
        return AttachmentVoiceManagerImpl.getInstance();
    }

    @Override
    public LiveAttachmentCallback getLiveAttachmentCallback() {
        return LiveAttachmentManager.getInstance();
    }

    @Override
    public void onAttachmentRemove(Context context, Attachment attachment) {
        // Opens AttachmentVideoActivity with the attachment stored under the extra key
        // videoAttachment, and that key is the only link to the screen being opened.
        Intent intent = new Intent(context, AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        context.startActivity(intent);
    }

    @Override
    public void onAttachmentSelected(Attachment attachment) {
        // Does nothing for a null attachment or one without a note. The preload is skipped when
        // the note's creator id equals the current account's uid or puid, so only notes written by
        // someone else are preloaded. For example, uid 100, puid 200 and creator 300 submit a
        // NotePreloadTask for the note's cid, while creator 200 does not. AccountManager must
        // already hold an account, because getAccount() is dereferenced.
        if (attachment != null && attachment.getAtt_note() != null) {
            AttNote att_note = attachment.getAtt_note();
            if (!Objects.equals(
                    AccountManager.getInstance().getAccount().getUid(),
                    att_note.getCreatorId())
                    && !Objects.equals(
                    AccountManager.getInstance().getAccount().getPuid(),
                    att_note.getCreatorId())) {
                PreloadManager
                        .getInstance()
                        .submitTask(
                                new NotePreloadTask(
                                        att_note.getCid(), 0));
            }
        }
    }

    @Override
    public void onAttachmentDelete(Context context, Attachment attachment) {
        // Delegates to AttachmentOpener.openSubject with the same attachment; this callback
        // removes nothing by itself.
        AttachmentOpener.openSubject(context, attachment);
    }

    @Override
    public void onAttachmentEdit(Context context, Attachment attachment) {
        AttachmentOpener.openCourseImpl2(context, attachment);
    }

    @Override
    public void bindAttachmentText(TextView textView, String text) {
        HighlightUtils.applyHighlight(textView, text);
    }

    /**
     * Despite its name, this returns an icon resource id from DalneTiaUtils, not a check result.
     */
    @Override
    public int checkDalneTiaFile(Context context, AttDalneTiaFile attDalneTiaFile) {
        return DalneTiaUtils.getAttachmentIconRes(context, attDalneTiaFile);
    }

    @Override
    public int getAttachmentStatus(String tag) {
        // Returns the count UnreadCountManager keeps under tag, not a status code. The manager is
        // obtained with the application object from AppManager rather than with a caller's
        // Context.
        return UnreadCountManager.getInstance(AppManager.getInstance().getApp()).getUnreadCount(tag);
    }

    @Override
    public void onAttachmentOpen(Context context, Attachment attachment) {
        AttachmentOpener.openAttachment(context, attachment);
    }


    @Override
    public void onAttachmentShare(Context context, String pUid, String classId) {
        // Opens the user info screen for pUid within classId; no content is sent anywhere from
        // here.
        UserInfoActivity.startUserInfoWithPuid(context, pUid, classId);
    }


    @Override
    public void onAttachmentDownloadStart(Context context, String url, String title, int toolbarType) {
        // Wraps url, title and toolbarType in a WebLink and lets the handler currently registered
        // with WebHookManager open it; nothing is downloaded in this method.
        WebLink webLink = new WebLink();
        webLink.setUrl(url);
        webLink.setTitle(title);
        webLink.setToolbarType(toolbarType);
        WebHookManager.getInstance().getHookHandler().open(context, webLink);
    }
}
