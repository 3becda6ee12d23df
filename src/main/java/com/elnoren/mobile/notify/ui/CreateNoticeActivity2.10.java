package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.to.TData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.voice.AudioRecordManager;
import app.core.editor.record.VoiceRecordFragment;
import app.attachment.popup.AttachmentHelper;
import app.search.ui.BaseChatActivity;
import app.iclass.sync.TempDataCache;
import app.chat.adapter.ExpressionInputCallback;
import lib.study.mobile.constants.NoticeConstants;
import app.contacts.select2.NoticeDraftSync;
import lib.study.mobile.notify.event.NoticeDraftEvent;
import app.core.mobile.helper.NoticeHelper;
import app.net.http2.StringUtils2;
import app.widget.ToastUtils2;
import app.common.storage.PathUtils;
import json.JsonParser;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.greenrobot.eventbus.EventBus;

public class CreateNoticeActivity2 extends BaseChatActivity implements View.OnClickListener, ExpressionInputCallback, VoiceRecordFragment.RecordCallback {
    public static final int REQUEST_CODE_SELECT_PERSON = 65319;
    public static int imageCount;
    public static String FRAGMENT_TAG_VOICE = "voice";
    public static final int REQUEST_CODE_SELECT_CLASS = 65348;
    public TextView tvReceivers;
    public AttachmentViewLayout attachmentLayout;
    public NoticeHelper noticeHelper;
    public Context context;
    public TextView tvTitle;
    public TextView btnLeft;
    public EditText contentEdit;
    public EditText titleEdit;
    public Timer timer;
    public Bundle extras;
    public View loadingView;
    public String noticeUuid;
    public TextView btnRight;
    public NoticeInfo noticeInfo;
    public String fromSource;
    public boolean isModified = false;
    public boolean isSending = false;
    public boolean autoSave = true;
    public int maxImageCount = 9;
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    public String receiverText = "";
    public List<Clazz> clazzList = new ArrayList<>();
    public boolean isHasAttachment = false;

    /**
     * Serializable pair of a cid and a stuid.
     */
    public class MisavioNoticeMissionItemModle implements Serializable {
        public String cid;
        public String stuid;

        public MisavioNoticeMissionItemModle(String cid, String stuid) {
            this.cid = cid;
            this.stuid = stuid;
        }
    }

    /**
     * Sends the notice being edited through a DepDataLoader and handles the server's answer.
     */
    public final class NoticeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {
        public NoticeInfo notice;

        public NoticeLoaderCallbacks(NoticeInfo noticeInfo) {
            this.notice = noticeInfo;
        }

        // Builds the form fields and image files of the notice submit request.
        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            DepDataLoader<NoticeInfo> listLoader = null;
            // Only loader id 6 builds a request; any other id returns null, and onLoadFinished
            // destroys id 6 by the same number.
            if (id == 6) {
                Map<String, String> params = new HashMap();
                Map<String, File> files = new HashMap();
                params.put("uid", AccountManager.getInstance().getAccount().getUid());
                params.put("noticeId", this.notice.getId() + "");
                params.put("sid", this.notice.getIdCode());
                String title = titleEdit.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    params.put("title", title);
                } else {
                    params.put("title", "");
                }
                String content = contentEdit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    params.put("content", content);
                } else {
                    params.put("content", "");
                }
                // getRemindInfo is called again for each read, so each reminder field is taken
                // from whatever object it returns at that moment.
                if (getRemindInfo(CreateNoticeActivity2.this) != null) {
                    // Appending "" turns a null field into the text "null", which is not empty, so
                    // each of these keys is sent whenever the remind info exists.
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_email() + "")) {
                        params.put("send_msg_email", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_email() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_sms() + "")) {
                        params.put("send_msg_sms", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_sms() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_time() + "")) {
                        params.put("send_msg_time", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_time() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_email_time() + "")) {
                        params.put("send_email_time", getRemindInfo(CreateNoticeActivity2.this).getSend_email_time() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_voice() + "")) {
                        params.put("send_msg_voice", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_voice() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_voice_time() + "")) {
                        params.put("send_voice_time", getRemindInfo(CreateNoticeActivity2.this).getSend_voice_time() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_app_time() + "")) {
                        params.put("send_app_time", getRemindInfo(CreateNoticeActivity2.this).getSend_app_time() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_app() + "")) {
                        params.put("send_msg_app", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_app() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_msg_wx() + "")) {
                        params.put("send_msg_wx", getRemindInfo(CreateNoticeActivity2.this).getSend_msg_wx() + "");
                    }
                    if (!StringUtils2.isEmpty(getRemindInfo(CreateNoticeActivity2.this).getSend_wx_time() + "")) {
                        params.put("send_wx_time", getRemindInfo(CreateNoticeActivity2.this).getSend_wx_time() + "");
                    }
                }
                params.put("letter_mode", getLetterModeDefault(CreateNoticeActivity2.this));
                params.put("allow_comments", getAllowCommentsDefault(CreateNoticeActivity2.this) + "");
                int fileCount = getSelectedAlbums(CreateNoticeActivity2.this).size();
                List<AlbumItem> files2 = new ArrayList();
                String url = "";
                // Images already on the server are sent by URL, each followed by ";", in
                // files_url; only images picked on the device go into files2 to be uploaded as
                // files.
                for (int index = 0; index < fileCount; index++) {
                    AlbumItem item = (AlbumItem) getSelectedAlbums(CreateNoticeActivity2.this).get(index);
                    if (item.isFromServer()) {
                        url = url + item.getMediaUrl() + ";";
                    } else {
                        files2.add((AlbumItem) getSelectedAlbums(CreateNoticeActivity2.this).get(index));
                    }
                }
                if (files2.size() > 0) {
                    for (AlbumItem item2 : files2) {
                        if (item2.isUploadOriginal()) {
                            // Every file is stored under the single key "files", so each put
                            // replaces the previous one and only the last local image in files2
                            // reaches filesMap.
                            files.put("files", new File(item2.getMediaPath()));
                        } else {
                            // Unless the item asks for the original, the image is compressed
                            // first; a null result drops that image silently and the request still
                            // goes out.
                            File file = compressImage(CreateNoticeActivity2.this, item2.getMediaPath());
                            if (file != null) {
                                files.put("files", file);
                            }
                        }
                    }
                }
                // With no server image the URL list is sent as a lone ";" rather than as an empty
                // value, so the empty branch below is never taken.
                if (url.length() == 0) {
                    url = ";";
                }
                if (!TextUtils.isEmpty(url)) {
                    params.put("files_url", url);
                } else {
                    params.put("files_url", "");
                }
                ArrayList<Attachment> attachments = getUploadManager(CreateNoticeActivity2.this).getAttachments();
                // With no attachments list the "attachment" key is left out entirely instead of
                // being sent empty.
                if (attachments != null) {
                    String json = JsonParser.getInstance().toJson(attachments);
                    if (!StringUtils2.isEmpty(json)) {
                        params.put("attachment", json);
                    }
                }
                // The loader reads the request from "fieldsMap" and "filesMap" in args, so these
                // keys must match what DepDataLoader expects.
                args.putSerializable("fieldsMap", (Serializable) params);
                args.putSerializable("filesMap", (Serializable) files);
                listLoader = new DepDataLoader(CreateNoticeActivity2.this.context, args, NoticeInfo.class);
            }
            return listLoader;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> result) {
            int resultCode = result.getResult();
            // The loader is destroyed first so a later send starts a fresh request instead of
            // getting this cached result again.
            getLoaderManager(CreateNoticeActivity2.this).destroyLoader(6);
            loadingView.setVisibility(View.GONE);
            setUploading(CreateNoticeActivity2.this, false);
            // A result of 1 is success; any other value shows the error message and offers the
            // send-failed dialog, and the activity stays open.
            if (resultCode == 1) {
                if (getTimer(CreateNoticeActivity2.this) != null) {
                    getTimer(CreateNoticeActivity2.this).cancel();
                }
                // A notice sent from a draft, or one whose type_notice is "1", has its local draft
                // row deleted and that deletion synced, then listeners are told the drafts
                // changed.
                if (getTargetType(CreateNoticeActivity2.this) == NoticeConstants.SOURCE_DRAFT || "1".equals(getNotice(CreateNoticeActivity2.this).getType_notice())) {
                    NoticeInfo info = getNoticeDb(CreateNoticeActivity2.this).findByNoticeId(String.valueOf(getNotice(CreateNoticeActivity2.this).getId()));
                    if (info != null) {
                        getNoticeDb(CreateNoticeActivity2.this).delete(info.getUu_id());
                        NoticeDraftSync.getInstance(CreateNoticeActivity2.this).syncDraft(info.getUu_id());
                    }
                    EventBus.getDefault().post(new NoticeDraftEvent());
                }
                Intent data = new Intent();
                // The sent notice goes back through TempDataCache under "noticeInfo", not in the
                // result Intent, which stays empty.
                TempDataCache.getInstance().put("noticeInfo", result.getData());
                // -1 is Activity.RESULT_OK.
                setResult(-1, data);
                finish();
                // The toast is given the stored context rather than the finishing activity, so it
                // is still shown after finish().
                ToastUtils2.show(CreateNoticeActivity2.this.context, result.getMsg());
                return;
            }
            ToastUtils2.show(CreateNoticeActivity2.this.context, result.getErrorMsg());
            triggerSendFailedDialog(CreateNoticeActivity2.this);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }
    }

    /**
     * Grid of the selected images, with an add tile in the slot after the last image.
     */
    public class TopicGridAdapter implements TopicGridView.GridAdapter {
        public DisplayImageOptions displayOptions;
        public LayoutInflater inflater;
        public ImageLoader imageLoader;

        public class ImageViewHolder {
            public ImageView imageView;
        }

        public TopicGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
            initDisplayOptions();
        }

        private void initDisplayOptions() {
            // Exact scaling with RGB_565 and no memory or disk cache keeps thumbnail memory low;
            // every rebind decodes the image again.
            displayOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY).
                            bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(false).cacheOnDisk(false)
                    .build();
        }

        @Override
        public int getCount() {
            // The count is imageCount in both branches, so the add tile at position imageCount has
            // no row of its own; it only shows if the grid asks for that position.
            if (imageCount == getMaxImageCount(CreateNoticeActivity2.this)) {
                return getMaxImageCount(CreateNoticeActivity2.this);
            }
            return imageCount;
        }

        @Override
        public View getItemView(View convertView, int position) {
            View view;
            ImageViewHolder holder;
            if (convertView == null) {
                holder = new ImageViewHolder();
                view = inflater.inflate(R.layout.item_noticeimg_grid, null, false);
                holder.imageView = (ImageView) view
                        .findViewById(R.id.item_grid_image);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ImageViewHolder) view.getTag();
                // When auto-save is on, a reused view at position 0 is blanked and sending is
                // turned off, so the first slot is never drawn with a stale image.
                if (isAutoSave(CreateNoticeActivity2.this) && position == 0) {
                    holder.imageView.setImageBitmap(null);
                    setAllowSend(CreateNoticeActivity2.this, false);
                }
            }
            // The slot right after the last image is the add tile; at position 9, the default
            // maximum, it is hidden so no more images can be added.
            if (position == imageCount) {
                holder.imageView
                        .setImageResource(R.drawable.topic_img_add);
                holder.imageView.setBackgroundResource(0);
                if (position == 9) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else if (position < getSelectedAlbums(CreateNoticeActivity2.this).size()) {
                String imagePath;
                AlbumItem item = (AlbumItem) getSelectedAlbums(CreateNoticeActivity2.this).get(position);
                if (item.isFromServer()) {
                    String localPath = PathUtils.getLocalPath(item.getMediaPath());
                    if (StringUtils2.isEmpty(localPath)) {
                        imagePath = localPath;
                    } else if (new File(localPath).exists()) {
                        imagePath = "file://" + localPath;
                    } else {
                        imagePath = item.getMediaPath();
                    }
                } else {
                    imagePath = item.getThumbPath();
                    if (StringUtils2.isEmpty(imagePath)) {
                        imagePath = item.getMediaPath();
                    } else if (!new File(imagePath).exists()) {
                        imagePath = item.getMediaPath();
                    }
                    imagePath = "file://" + imagePath;
                }
                imageLoader.displayImage(imagePath,
                        holder.imageView, displayOptions);
                holder.imageView
                        .setBackgroundResource(R.drawable.ic_topic_image_border);
            }
            return view;
        }
    }

    /**
     * Called when a recorded or picked attachment is done. A null attachment is skipped, but the
     * voice fragment, the loading view and the tool panel are closed in both cases.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        if (attachment != null) {
            addAttachmentView(attachment);
            setupUploadListener();
        }
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_VOICE);
        if (voiceFragment != null) {
            // commitAllowingStateLoss lets the removal go through even when the callback arrives
            // after the activity state was saved.
            getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        isHasAttachment = false;
        loadingView.setVisibility(View.GONE);
        hideToolPanel();
    }

    /**
     * Asks whether to drop a voice recording that has not been uploaded; only on confirm is the
     * voice panel hidden, the recorder released, and afterDiscard run.
     */
    public void showDiscardVoiceDialog(final Runnable afterDiscard) {
        CustomerDialog dlg = new CustomerDialog(this);
        dlg.setMessageText("录音还未上传，决定放弃录音发布吗？");
        dlg.setCancelButton(R.string.cancel, null)
                .setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setVoiceShowing(CreateNoticeActivity2.this, false);
                        // The recorder is released before afterDiscard runs, so afterDiscard sees
                        // no recording in progress.
                        AudioRecordManager.releaseInstance();
                        afterDiscard.run();
                    }
                });
        dlg.show();
    }

    @Override
    public void onExpressionSelected(ExpressionInfo expression) {
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smile) {
    }

    @Override
    public void onOverlayGranted(boolean granted) {
    }

    @Override
    public boolean onReplySubmitted(CharSequence text, ChatMsgReply quote) {
        return false;
    }

    @Override
    public void onRecordContinue() {
    }

    @Override
    public void onRecordRestart() {
    }

    @Override
    public void onKeyboardHidden() {
    }
}
