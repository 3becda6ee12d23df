/*
 * Opens, plays and forwards chat attachments, and wraps app objects as attachments through
 * AttachmentFactory. Audio goes through showVoiceList, which chooses screen-cast playback or the
 * local voice player. Forwarding to a contact takes two steps when any content is present. First,
 * launchContactChat saves its arguments in the public fields and opens a share screen. Then
 * handleActivityResult reads those fields back, so both calls must run on the same instance, in
 * that order. Both forwarding paths end in launchChatPicker, which turns text and images into chat
 * message bodies.
 */
package app.bridge.impl;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.fanzhou.common.AlbumItem;

import app.api.ApiUrls2;
import app.api.playlist.ConversationCallback;
import app.async.DefaultTaskCallback;
import app.attachment.AttachmentHelper;
import app.attachment.AttachmentOpener;
import app.attachment.VoicePlayManager;
import app.bridge.api.AttachmentProvider;
import app.cloud.upload.DalneTiaUtils;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import app.forward.AttachmentFactory;
import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.widget.ToastUtils2;
import app.player.media.attachment.AttachmentPlayer;
import app.util2.CommonUtils2;
import app.video.upload.ConversationSender;
import json.gson.GsonProvider;
import screencast.control.ScreenCastPlayer;
import topic.body.ForwardHistoryManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 转发消息帮助类
 */
public class ForwardBridgeImpl implements AttachmentProvider {
    /**
     * Public state written only by the share branch of launchContactChat and read back by
     * handleActivityResult. It stays null until that branch runs, and each later call overwrites
     * it.
     */
    public Fragment fragment;
    public Activity activity;
    /**
     * Holds the caller's request code, so the chat picker opened after the share screen reports
     * under that code and not under REQUEST_SHARE.
     */
    public int pendingRequestCode;
    public Bundle bundle;
    public ContactPersonInfo person;
    /**
     * Request code for the share screen. handleActivityResult acts only on this code.
     */
    public final static int REQUEST_SHARE = 0XFF01;

    @Override
    public void sendAttachment(Context context, Attachment attachment) {
        // Runs only when opened from an Activity whose intent has a non-empty classId and the
        // attachment type is 15. In that case the class id is written into the attachment's course
        // info before opening, which changes the passed attachment itself.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                // 获取班级classId
                String classId = intent.getStringExtra("classId");
                if (!TextUtils.isEmpty(classId) && attachment.getAttachmentType() == 15) {
                    AttChatCourse chatCourse = attachment.getAtt_chat_course();
                    if (chatCourse != null && chatCourse.getCourseInfo() != null) {
                        chatCourse.getCourseInfo().setClassid(classId);
                    }
                }
            }
        }
        // Audio that converts to a voice attachment plays as a one-item list from index 0. If the
        // conversion returns null, it falls through to the generic opener.
        if (DalneTiaUtils.isAudioAttachment(attachment)) {
            Attachment voiceAttachment = AttachmentHelper.toVoiceAttachment(attachment);
            if (voiceAttachment != null) {
                PlayVoiceAttachment playAttachment = new PlayVoiceAttachment();
                playAttachment.setAttachment(voiceAttachment);
                List<PlayVoiceAttachment> playList = new ArrayList<>();
                playList.add(playAttachment);
                showVoiceList(context, playList, 0, null);
                return;
            }
        }
        AttachmentOpener.openAttachment(context, attachment);
    }

    /**
     * Requests playback info for a cloud voice file, using the current account's puid, an empty
     * middle argument and the voice's objectId2. The client adds the token interceptor and parses
     * the body with Gson into CloudMediaResponse.
     */
    private void loadCloudVoice(final Context context, Attachment attachment) {
        final AttVoice voice = attachment.getAtt_voice();
        ApiClients.builder()
                .addInterceptors(new TokenInterceptor())
                .addConverter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody value) throws IOException {
                        return GsonProvider.fromJson(value.string(), CloudMediaResponse.class);
                    }
                })
                .baseUrl("https://dalnetia.example/")
                .create(DalneTiaApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), "", voice.getObjectId2())
                .enqueue(new Callback<CloudMediaResponse>() {
                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        // Only successful responses are handled; any other response shows
                        // nothing.
                        if (response.isSuccessful()) {
                            handleVoiceResponse(context, response, voice);
                        }
                    }

                    // Network failures are ignored and show no message.
                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * Prefers the HD address and falls back to SD when HD is empty. For example, an empty hd and a
     * set sd plays the SD address. A null body, a false result, missing data or two empty
     * addresses each end in the same error toast.
     */
    private void handleVoiceResponse(Context context, Response<CloudMediaResponse> response, AttVoice voice) {
        CloudMediaResponse body = response.body();
        if (body != null && body.getResult()) {
            if (body.getData() != null) {
                CloudVideoObject videoObject = body.getData();
                String sd = videoObject.getHd();
                if (CommonUtils2.isEmpty(sd)) {
                    sd = videoObject.getSd();
                }
                if (!CommonUtils2.isEmpty(sd)) {
                    ClassCastScreenManager.getInstance().openMediaPlayer(context,
                            sd, voice.getFileTitle());
                } else {
                    ToastUtils2.showError(context, "获取音频地址出错！");
                }
            } else {
                ToastUtils2.showError(context, "获取音频地址出错！");
            }
        } else {
            ToastUtils2.showError(context, "获取音频地址出错！");
        }
    }

    /**
     * 选择联系人
     */
    @Override
    public void launchContactChat(
            Activity activity,
            Fragment fragment,
            final ContactPersonInfo person,//选择的联系人
            Bundle bundle,
            int action) {

        // The fragment's host activity replaces the passed one. A missing host or a null bundle
        // ends the call, since all forwarded content is read from the bundle.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        if (bundle == null) {
            return;
        }

        final String title = person.getName();
        // 转发业务扩展字段
        ArrayList<Attachment> attachmentList = bundle.getParcelableArrayList("attachmentList");
        ArrayList<ForwardPictureInfo> pictureList = bundle.getParcelableArrayList("pictureList");
        ArrayList<String> textContent = bundle.getStringArrayList("textContent");


        // When the helper reports all three lists empty, only a confirmation dialog appears, and
        // confirming opens the chat picker directly for this single contact. Otherwise a share
        // screen opens first to let the content be edited.
        if (CommonUtils2.isAnyCollectionEmpty(attachmentList)
                && CommonUtils2.isAnyCollectionEmpty(pictureList)
                && CommonUtils2.isAnyCollectionEmpty(textContent)) {
            final CustomerDialog dialog = new CustomerDialog(activity);
            dialog.setMessageText("确定转发给：\n\n" + title);
            dialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });

            // The click listener cannot capture activity because it was reassigned above, so final
            // copies are made.
            final Activity act = activity;
            final Fragment frag = fragment;
            final Bundle bun = bundle;
            final int res = action;
            dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    ArrayList<ContactPersonInfo> list = new ArrayList<>();
                    list.add(person);
                    launchChatPicker(act, frag, bun, list, null, pictureList, null, res);
                }
            });
            dialog.show();
        } else {
            // Saved for handleActivityResult, which runs after the share screen returns and needs
            // the caller's activity, fragment, bundle, contact and request code.
            Activity act = this.activity = activity;
            this.fragment = fragment;
            this.bundle = bundle;
            this.person = person;
            this.pendingRequestCode = action;
            // The title is the localized send-to prefix followed by the contact's name. Only
            // non-empty lists become extras, and the attachment list goes under the key
            // attachment. The result returns under REQUEST_SHARE, to the fragment when one was
            // given.
            Intent intent = new Intent(act, ShareToChatActivity.class);
            intent.putExtra("title", act.getString(R.string.comment_send_to) + title);
            if (attachmentList != null && attachmentList.size() > 0) {
                intent.putParcelableArrayListExtra("attachment", attachmentList);
            }
            if (pictureList != null && pictureList.size() > 0) {
                intent.putParcelableArrayListExtra("pictureList", pictureList);
            }
            if (textContent != null && textContent.size() > 0) {
                intent.putStringArrayListExtra("textContent", textContent);
            }
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_SHARE);
            } else {
                activity.startActivityForResult(intent, REQUEST_SHARE);
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result with data for REQUEST_SHARE. It reads the edited text and the
        // selected album images, then opens the chat picker with the fields saved by
        // launchContactChat and the original request code. It returns false in every case.
        if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> content = data.getStringArrayListExtra("content");
            ArrayList<AlbumItem> bmp = data.getParcelableArrayListExtra("selectedBmp");
            ArrayList<ContactPersonInfo> list = new ArrayList<>();
            list.add(person);
            launchChatPicker(activity, fragment, bundle, list, content, null, bmp, pendingRequestCode);
        }
        return false;
    }

    @Override
    public void openProfile(Context context, UserProfile userProfile) {
        // Wraps the profile in SourceData with source type 20 and hands it to AttachmentFactory to
        // forward.
        UserForwordInfo userInfo = AttachmentHelper.toForwardInfo(userProfile);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(20);
        sourceData.setUserForwordInfo(userInfo);
        AttachmentFactory.forward(context, sourceData);
    }

    /**
     * 向会话转发附件
     */
    @Override
    public void launchConversation(final Activity activity, final ConversationInfo info) {
        if (activity == null) {
            return;
        }
        // The attachments come from the activity's own launch intent under attachmentList. A
        // missing or empty list returns without sending or finishing.
        List<Attachment> attachments = activity.getIntent().getParcelableArrayListExtra("attachmentList");
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        ConversationSender sender = new ConversationSender(activity);
        sender.setConversation(info);
        sender.sendAttachments(attachments, new DefaultTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // Result 1 records the conversation in forward history and shows success. Result 2
                // shows the failure warning, and 6 shows a fixed warning. Any other value shows
                // nothing. Every result then sets RESULT_OK and finishes the activity.
                if (result.equals(1)) {
                    ForwardHistoryManager forwardHistoryManager = new ForwardHistoryManager();
                    forwardHistoryManager.addConversationForward(activity, info);
                    ToastUtils2.showToast(activity, R.string.forward_successful);
                } else if (result.equals(2)) {
                    ToastUtils2.showWarning(activity, activity.getString(R.string.forward_failed));
                } else if (result.equals(6)) {
                    ToastUtils2.showWarning(activity, "该班级已禁言");
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    @Override
    public LiveData<Attachment> toLiveAttachment(Context context, final Attachment attachment) {
        // Same classId step as in sendAttachment, applied before the attachment is opened.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                // 获取班级classId
                String classId = intent.getStringExtra("classId");
                if (!TextUtils.isEmpty(classId) && attachment.getAttachmentType() == 15) {
                    AttChatCourse chatCourse = attachment.getAtt_chat_course();
                    if (chatCourse != null && chatCourse.getCourseInfo() != null) {
                        chatCourse.getCourseInfo().setClassid(classId);
                    }
                }
            }
        }
        // Video needs a FragmentActivity. The returned LiveData gets the attachment once the
        // player reports its URLs, with the high-quality URL written into the video. On error it
        // never gets a value.
        if (attachment.getAtt_video() != null && context instanceof FragmentActivity) {
            final MutableLiveData<Attachment> liveData = new MutableLiveData<>();
            AttachmentPlayer player = new AttachmentPlayer((Activity) context);
            player.setListener(new AttachmentPlayer.PlayCallback() {
                @Override
                public void onPlay(String highUrl, String standardUrl, String originalUrl, String tvUrl) {
                    attachment.getAtt_video().setUrl(highUrl);
                    liveData.postValue(attachment);
                }

                @Override
                public void onError() {

                }
            });
            player.play((FragmentActivity) context, attachment);
            return liveData;
        }
        // Audio and every other type are opened at once and return null, so only the video branch
        // gives callers something to observe.
        if (DalneTiaUtils.isAudioAttachment(attachment)) {
            Attachment voiceAttachment = AttachmentHelper.toVoiceAttachment(attachment);
            if (voiceAttachment != null) {
                PlayVoiceAttachment playAttachment = new PlayVoiceAttachment();
                playAttachment.setAttachment(voiceAttachment);
                List<PlayVoiceAttachment> playList = new ArrayList<>();
                playList.add(playAttachment);
                showVoiceList(context, playList, 0, null);
                return null;
            }
        }
        AttachmentOpener.openAttachment(context, attachment);
        return null;
    }

    @Override
    public void showVoiceList(Context context, List<PlayVoiceAttachment> playList, int index, int[][] indexes) {
        // A null or empty list does nothing. Each item is replaced in place by its voice
        // conversion when that succeeds, so the caller's list changes.
        if (playList != null && !playList.isEmpty()) {
            for (PlayVoiceAttachment playVoiceAttachment : playList) {
                Attachment attachment = playVoiceAttachment.getAttachment();
                Attachment voiceAttachment = AttachmentHelper.toVoiceAttachment(attachment);
                if (voiceAttachment != null) {
                    playVoiceAttachment.setAttachment(voiceAttachment);
                }
            }
            // When the screen-cast manager reports status 1, the list plays through the
            // screen-cast player. Otherwise the local voice player gets the list, the start index
            // and the indexes array. Both start from the current activity, not the passed context.
            if (ClassCastScreenManager.getInstance().getStatus() == 1) {
                List<MediaData> toMediaData = toMediaData(playList);
                Activity activity = AppManager.getInstance().getCurrentActivity();
                ScreenCastPlayer.getInstance().start(activity, toMediaData, index);
            } else {
                VoicePlayManager.getInstance().play(AppManager.getInstance().getCurrentActivity(), playList, index, indexes);
            }
        }
    }

    /**
     * 将语音列表转换成投屏Media数据列表
     */
    private List<MediaData> toMediaData(List<PlayVoiceAttachment> playList) {
        // Items without a voice part are skipped, so the result can be shorter than playList. The
        // duration is voiceLength times 1000 as a long, so 12 becomes 12000.
        List<MediaData> result = new ArrayList<>();
        for (PlayVoiceAttachment playData : playList) {
            Attachment attachment = playData.getAttachment();
            AttVoice attVoice = attachment.getAtt_voice();
            if (attVoice != null) {
                String url = ApiUrls2.audioStatusUrl(attVoice.getObjectId2());
                MediaData md = new MediaData(null, url, attVoice.getFileTitle());
                md.setObjectId(attVoice.getObjectId2());
                md.setDuration(attVoice.getVoiceLength() * 1000L);
                result.add(md);
            }
        }
        return result;
    }

    @Override
    public void setConversationCallback(final ConversationCallback callback) {
        // A null callback clears the opener's listener. Otherwise the wrapper asks the callback
        // for its attachments every time the list is needed, not once now.
        if (callback == null) {
            AttachmentOpener.setVoiceListener(null);
        } else {
            AttachmentOpener.setVoiceListener(new ViewAttachmentNewVoice.PlaylistCallback() {
                @Override
                public List<Attachment> getAttachmentList() {
                    return callback.getAttachments();
                }
            });
        }
    }

    @Override
    public Attachment fromResource(Resource resource, Account account) {
        // This and the from methods below pass straight to the matching AttachmentFactory builder,
        // with no checks of their own.
        return AttachmentFactory.resourceAttachment(resource, account);
    }

    @Override
    public Attachment fromCloudFile(DalneTiaFile1 file) {
        return AttachmentFactory.dalneTiaAttachment(file);
    }

    @Override
    public Attachment fromNote(Context context, Note note, Account account) {
        return AttachmentFactory.noteAttachment(context, note, account);
    }

    @Override
    public Attachment fromNoteInfo(Context context, NoteInfo noteInfo) {
        return AttachmentFactory.noteInfoAttachment(context, noteInfo);
    }

    @Override
    public Attachment fromNoteBook(NoteBook noteBook) {
        return AttachmentFactory.notebookAttachment(noteBook);
    }

    @Override
    public Attachment fromConversation(ConversationInfo info) {
        return AttachmentFactory.conversationAttachment(info);
    }

    @Override
    public Attachment fromGroup(Group group) {
        return AttachmentFactory.groupAttachment(group);
    }

    @Override
    public Attachment fromTopic(Topic topic) {
        return AttachmentFactory.topicAttachment(topic);
    }

    @Override
    public Attachment fromTopicFolder(TopicFolder folder, Group group) {
        return AttachmentFactory.topicFolderAttachment(folder, group);
    }

    @Override
    public Attachment copyAttachment(Attachment attachment) {
        // Returns the voice conversion, which the other methods here treat as possibly null.
        return AttachmentHelper.toVoiceAttachment(attachment);
    }

    // 拉起选择聊天组件
    private void launchChatPicker(
            Activity activity,
            Fragment fragment,
            Bundle bundle,
            ArrayList<ContactPersonInfo> contactPersonInfos,
            List<String> msg,
            List<ForwardPictureInfo> bmp,
            List<AlbumItem> images,
            int action) {

        // An empty contact list only shows a warning and opens nothing.
        if (contactPersonInfos.isEmpty()) {
            ToastUtils2.showWarning(activity, "请选择联系人");
            return;
        }

        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        // The given bundle is filled in place, so on the share path the bundle saved in the field
        // also gains these keys.
        if (bundle == null) {
            bundle = new Bundle();
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_person.addAll(contactPersonInfos);
        bundle.putParcelable("selPersonInfo", selPersonInfo);

        // Bodies are ordered text first, then album images, then forwarded pictures. Image
        // builders that return null are skipped. For example, one text plus two album items, one
        // of which fails, gives two bodies.
        ArrayList<ChatMessageBody> chatMessageBodyList = new ArrayList<>();
        if (!CommonUtils2.isAnyCollectionEmpty(msg)) {
            for (String text : msg) {
                ChatMessageBody textBody = AttachmentFactory.createTextBody(text);
                chatMessageBodyList.add(textBody);
            }
        }

        if (images != null && !images.isEmpty()) {
            for (AlbumItem item : images) {
                ChatMessageBody imageBody = AttachmentFactory.albumImageBody(item);
                if (imageBody != null) {
                    chatMessageBodyList.add(imageBody);
                }
            }
        }

        if (bmp != null && bmp.size() > 0) {
            for (ForwardPictureInfo pictureInfo : bmp) {
                ChatMessageBody imageBody = AttachmentFactory.imageBody(pictureInfo.getLocalPath());
                if (imageBody != null) {
                    chatMessageBodyList.add(imageBody);
                }
            }
        }

        // The body list is stored only when non-empty, so the picker sees no key rather than an
        // empty list.
        if (!chatMessageBodyList.isEmpty()) {
            bundle.putParcelableArrayList("chatMessageBodyList", chatMessageBodyList);
        }

        intent.putExtras(bundle);
        if (fragment != null) {
            fragment.startActivityForResult(intent, action);
        } else {
            activity.startActivityForResult(intent, action);
        }
    }
}
