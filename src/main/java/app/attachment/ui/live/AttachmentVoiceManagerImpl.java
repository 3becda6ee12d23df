/*
 * Bridges voice-attachment views to playback, upload tracking and casting by delegating to
 * singleton helpers. Playback state is worked out by comparing an attachment with the one the
 * shared player currently holds, and that state drives clicks, stops and the status enum. Upload
 * and progress callbacks are wrapped before registration, and the wrappers are kept in two sets so
 * the caller's own listener can later be matched and unregistered. When the cast manager reports
 * status 1, a click fetches a stream URL from the cloud service and opens the cast player instead
 * of playing locally.
 */
package app.attachment.ui.live;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.dalnetia.CloudVideoObject;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;

import app.attachment.ui.callback.ProgressListener;
import app.attachment.ui.callback.UploadObserver;
import app.audio.AudioStateCallback;
import app.cloud.upload.url.DalneTiaApi;
import app.cloud.upload.url.TokenInterceptor;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import app.lifecycle.AppManager;
import app.network.ApiClients;
import app.network.converter.ResponseConverter;
import app.widget.ToastUtils2;
import app.note.store.NoteStore;
import app.util2.CommonUtils2;
import app.video.upload.VoiceUploadManager;
import json.gson.GsonProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

/**
 * Implements the attachment voice-manager callback used by views; every call goes through the
 * shared instance from getInstance.
 */
public class AttachmentVoiceManagerImpl implements IAttVoiceManager {

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    public static volatile AttachmentVoiceManagerImpl INSTANCE;

    public Context context;

    /**
     * Holds the wrappers made for upload observers, so removeUploadObserver can find the wrapper
     * that belongs to a given observer.
     */
    public HashSet<ForwardingUploadListener> listeners = new HashSet<>();

    /**
     * Holds the wrappers made for progress listeners, for the same lookup on removal.
     */
    public HashSet<ProgressListenerWrapper> progressWrappers = new HashSet<>();

    public AttachmentVoiceManagerImpl() {
        this.context = AppManager.getInstance().application();
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from building two instances.
     */
    public static AttachmentVoiceManagerImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (AttachmentVoiceManagerImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AttachmentVoiceManagerImpl();
                }
            }
        }
        return INSTANCE;
    }


    @Override
    public void addUploadObserver(UploadObserver listener) {
        // Each call makes a new wrapper, so registering the same observer twice forwards its
        // events twice.
        ForwardingUploadListener forwardUploadListener = new ForwardingUploadListener(listener);
        listeners.add(forwardUploadListener);
        VoiceUploadManager.getInstance(context).addListener(forwardUploadListener);
    }

    @Override
    public void setVoiceProgress(Attachment attachment, String uuid, int progress) {
        VoiceUploadManager.getInstance(context).addVoice(attachment, uuid, progress);
    }

    @Override
    public int getVoiceStatus(Attachment attachment, int progress, String uuid) {
        return VoiceUploadManager.getInstance(context).getUploadState(attachment, progress, uuid);
    }

    @Override
    public void removeUploadObserver(UploadObserver listener) {
        // Walks with an explicit iterator so matches can be removed from the set during the loop;
        // every wrapper whose observer is the same instance is unregistered, not just the first.
        Iterator<ForwardingUploadListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ForwardingUploadListener adapter = iterator.next();
            if (adapter.getListener() == listener) {
                iterator.remove();
                VoiceUploadManager.getInstance(context).removeListener(adapter);
            }
        }
    }

    @Override
    public void stopIfPlaying(Attachment attachment) {
        // State 1 means playing, as getPlayStatus maps it; paused or stopped audio is left alone.
        int playState = getCurrentPlayState(attachment);
        if (playState == 1) {
            VoiceHelper.getInstance().stopPlayback();
        }
    }

    @Override
    public void onVoiceClick(ViewAttachmentNewVoice view, Attachment attachment) {
        // Toggles playback: playing pauses, state 2 releases the player, and any other state
        // starts playback.
        int playStatus = getCurrentPlayState(attachment);
        if (playStatus == 1) {
            VoiceHelper.getInstance().pausePlayback();
        } else if (getCurrentPlayState(attachment) == 2) {
            VoiceHelper.getInstance().releasePlayer();
        } else {
            int lastState = ClassCastScreenManager.getInstance().getStatus();

            // Cast status 1 sends the attachment to the cloud lookup; any other status plays it
            // locally along with the view's playlist.
            if (lastState == 1) {
                fetchCloudMedia(attachment);
            } else {
                playAttachmentList(attachment, view.getPlayList());
            }
        }
    }

    @Override
    public void addProgressListener(ProgressListener listener) {
        // Registers the wrapper, not the listener, with the player, so player events reach the
        // listener through the wrapper's null checks and mapping.
        ProgressListenerWrapper wrapper = new ProgressListenerWrapper(listener);
        progressWrappers.add(wrapper);
        VoiceHelper.getInstance().addPlayerObserver(wrapper);
    }

    @Override
    public void removeProgressListener(ProgressListener listener) {
        Iterator<ProgressListenerWrapper> iterator = progressWrappers.iterator();
        while (iterator.hasNext()) {
            ProgressListenerWrapper wrapper = iterator.next();
            if (wrapper.getProgressListener() == listener) {
                iterator.remove();
                VoiceHelper.getInstance().removePlayerObserver(wrapper);
            }
        }
    }

    @Override
    public void updateVoiceTitle(String noteId, Attachment attachment) {
        // 更新Note中附件语音title
        Note note = NoteStore.getInstance(context).getNote(noteId);
        // A missing note is ignored silently.
        if (note != null) {
            ArrayList<Attachment> attachments = note.getAttachment();
            for (Attachment att : attachments) {
                // Only the first matching attachment is updated; the method returns right after
                // saving it.
                if (attachment.compareTo(att)) {
                    AttVoice att_voice = att.getAtt_voice();
                    att_voice.setFileTitle(attachment.getAtt_voice().getFileTitle());
                    // Flags the title as edited by the user, then writes the whole attachment list
                    // back and saves the note.
                    att_voice.setTitleEdited(1);
                    note.setAttachment(attachments);
                    NoteStore.getInstance(context).upsertNote(note);
                    return;
                }
            }
        }
    }


    /**
     * Finds where the clicked attachment sits in the playlist so playback starts there; with no
     * match the start position stays 0.
     */
    private void playAttachmentList(Attachment attachment, List<Attachment> attachmentList) {
        int position = 0;
        // A non-null but empty list falls through both branches and goes to the player as it is,
        // with position 0.
        if (attachmentList != null && attachmentList.size() != 0) {
            AttVoice attVoice = attachment.getAtt_voice();
            for (int i = 0; i < attachmentList.size(); i++) {
                Attachment temp = attachmentList.get(i);
                // Candidates must share the source id, and then match on the first rule that
                // applies: same cid, else objectId2, else objectId, else local path, each used
                // only when non-blank on the clicked voice.
                if (Objects.equals(attVoice.getSourceId(), temp.getAtt_voice().getSourceId())) {
                    if (Objects.equals(attachment.getCid(), temp.getCid())) {
                        position = i;
                        break;
                    } else if (!CommonUtils2.isBlank(attVoice.getObjectId2())) {
                        if (Objects.equals(attVoice.getObjectId2(), temp.getAtt_voice().getObjectId2())) {
                            position = i;
                            break;
                        }
                    } else if (!CommonUtils2.isBlank(attVoice.getObjectId())) {
                        if (Objects.equals(attVoice.getObjectId(), temp.getAtt_voice().getObjectId())) {
                            position = i;
                            break;
                        }
                    } else if (!CommonUtils2.isBlank(attVoice.getLocal_Path())) {
                        if (Objects.equals(attVoice.getLocal_Path(), temp.getAtt_voice().getLocal_Path())) {
                            position = i;
                            break;
                        }
                    }
                }
            }
        } else if (attachmentList == null) {
            attachmentList = new ArrayList<>();
            attachmentList.add(attachment);
            position = 0;
        }
        VoiceHelper.getInstance().play(AppManager.getInstance().getCurrentActivity(), attachmentList, position);
    }

    @Override
    public VoicePlayStatus getPlayStatus(Attachment attachment) {
        int state = getCurrentPlayState(attachment);
        // Starts at STOP, so any state other than 1, 2 or 3 reports STOP.
        VoicePlayStatus status = VoicePlayStatus.STOP;
        if (state == 0) {
            status = VoicePlayStatus.STOP;
        } else if (state == 1) {
            status = VoicePlayStatus.PLAY;
        } else if (state == 2) {
            status = VoicePlayStatus.PAUSE;
        } else if (state == 3) {
            status = VoicePlayStatus.CLOSE;
        }
        return status;
    }

    /**
     * Returns 0 unless the attachment is the one the player currently holds, matched by source id
     * and cid; otherwise it returns the player's getPlayingIndex value, which callers read as the
     * play state.
     */
    private int getCurrentPlayState(Attachment attachment) {

        int playState = 0;
        if (attachment != null) {
            AttVoice attVoice = attachment.getAtt_voice();
            Attachment currentAtt = VoiceHelper.getInstance().getCurrentAttachment();
            if (currentAtt != null) {
                AttVoice currentAttVoice = currentAtt.getAtt_voice();
                // Both voice objects must be non-null before their source ids are compared; a null
                // on either side leaves the state at 0.
                if (attVoice != null && currentAttVoice != null && Objects.equals(currentAttVoice.getSourceId(), attVoice.getSourceId())) {
                    if (Objects.equals(attachment.getCid(), currentAtt.getCid())) {
                        playState = VoiceHelper.getInstance().getPlayingIndex();
                    }
                }
            }
        }
        return playState;
    }

    /**
     * Adapts player callbacks to a ProgressListener, so one listener type can be handed to the
     * shared player.
     */
    public static class ProgressListenerWrapper implements AudioStateCallback {

        public ProgressListener progressListener;

        public ProgressListenerWrapper(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        public ProgressListener getProgressListener() {
            return progressListener;
        }

        /**
         * A player state change is passed on as completion.
         */
        @Override
        public void onStateChanged() {
            if (progressListener != null) {
                progressListener.onCompleted();
            }
        }

        @Override
        public void onProgressChanged(int max, int progress) {
            if (progressListener != null) {
                progressListener.onProgressUpdate(progress, max);
            }
        }
    }

    /**
     * Looks up the cast media URL by objectId2 using the account puid. A network failure shows
     * an error toast.
     */
    private void fetchCloudMedia(Attachment attachment) {
        AttVoice attVoice = attachment.getAtt_voice();
        // A new client is built on each lookup, with the token interceptor attached and a
        // converter that parses the raw body with Gson.
        DalneTiaApi mediaApi = ApiClients.builder()
                .interceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudMediaResponse>() {
                    @Override
                    public CloudMediaResponse convert(ResponseBody body) throws IOException {
                        return GsonProvider.fromJson(body.string(), CloudMediaResponse.class);
                    }

                }).baseUrl("https://cloud-disk.example/")
                .create(DalneTiaApi.class);

        // Looks up by the account's puid and the voice's objectId2; the second argument is an
        // empty string.
        mediaApi.getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), "", attVoice.getObjectId2())
                .enqueue(new Callback<CloudMediaResponse>() {
                    @Override
                    public void onResponse(Call<CloudMediaResponse> call, Response<CloudMediaResponse> response) {
                        // A response that is not successful is dropped without a toast; only
                        // transport failures reach onFailure.
                        if (response.isSuccessful()) {
                            playCloudMedia(response, attVoice);
                        }
                    }

                    @Override
                    public void onFailure(Call<CloudMediaResponse> call, Throwable t) {
                        ToastUtils2.showToast(context, "获取音频地址出错！");
                    }
                });
    }

    /**
     * Each missing piece (body, result flag, data or URL) shows the same error toast instead of
     * opening the player.
     */
    private void playCloudMedia(Response<CloudMediaResponse> response, AttVoice attVoice) {
        CloudMediaResponse cloudMedia = response.body();
        if (cloudMedia != null && cloudMedia.getResult()) {
            if (cloudMedia.getData() != null) {
                CloudVideoObject cloudVideoObject = cloudMedia.getData();
                String mediaUrl = cloudVideoObject.getHd();
                // Prefers the hd URL and falls back to sd only when hd is empty.
                mediaUrl = CommonUtils2.isEmpty(mediaUrl) ? cloudVideoObject.getSd() : mediaUrl;
                if (CommonUtils2.isEmpty(mediaUrl)) {
                    ToastUtils2.showToast(context, "获取音频地址出错！");
                } else {
                    // Opens the cast player with the resolved URL and shows the voice's file
                    // title.
                    ClassCastScreenManager.getInstance().openMediaPlayer(context, mediaUrl, attVoice.getFileTitle());
                }
            } else {
                ToastUtils2.showToast(context, "获取音频地址出错！");
            }
        } else {
            ToastUtils2.showToast(context, "获取音频地址出错！");
        }
    }

}
