/*
 * Manages a horizontal strip of reply attachments: the pictures and videos the user picks, plus
 * tiles that open the album, the camera or voice input. selectedItems holds the chosen media.
 * displayItems mirrors it at the same indices and then adds a trailing add tile, or holds only the
 * placeholder tiles when nothing is chosen. Picks arrive through onActivityResult from the album,
 * camera and gallery-editor activities. Pictures are uploaded through UploadQueue and tracked by
 * media path in uploadListener, while videos go through VideoUploader and are tracked by id in the
 * UploadCallback methods. Callers must attach the fragment and give it arguments before
 * onCreateView, and onDetach unregisters it from VideoUploader.
 */
package app.group.classid;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewConfig;

import app.attachment.AttachmentOpener;
import app.attachment.UploadCallback;
import app.base.BaseFragment;
import app.base2.Codes;
import app.base2.ThreadPools;
import app.media.ParcelUtils;
import app.media.VideoAttachmentHelper;
import topic.body.ReplyImageAdapter;
import topic.body.ReplyImageAdapter.ReplyImageActionListener;
import topic.body.ReplyImageAdapter.SelectedImageViewHolder;
import cloud.zallario.UploadQueue;
import app.video.upload.VideoUploader;
import app.base.popup.PopupManager;
import json.ExtraKeys;
import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * 功能：回复选择图片
 */
public class ReplyImageSelectFragment extends BaseFragment implements UploadCallback {
    /**
     * readArguments reads FROM_KEY to choose maxCount, and openAlbum writes FROM_GROUP under the
     * same key when it caps one pick below maxPerPick.
     */
    public static final String FROM_GROUP = "from_group";
    public static final String FROM_KEY = "from";
    /**
     * Request codes that onActivityResult uses to tell album, camera and gallery-editor results
     * apart.
     */
    public static final int REQUEST_ALBUM = 0xf001;
    public static final int REQUEST_CAMERA = 0xf002;
    public static final int REQUEST_GALLERY = 0xf003;
    public View rootView;
    public RecyclerView recyclerView;
    public ReplyImageAdapter adapter;
    /**
     * Invariant: while any item is selected, displayItems.get(i) is selectedItems.get(i) for every
     * i, so adapter positions double as selection indices. removeItemAt, removePictures and the
     * gallery result rely on this when they remove the same index from both lists.
     */
    public ArrayList<AlbumItem> selectedItems, displayItems;
    /**
     * Items handed in through the "historyImages" argument. readArguments never leaves this null,
     * and initAdapter empties it after loading it.
     */
    public ArrayList<AlbumItem> historyImages;
    public TextView selectedCountText;
    public Handler handler;
    public Context context;
    public TextView tipText;
    public SelectCallback callback;
    /**
     * maxCount caps the whole selection, and maxPerPick caps how many items one album or camera
     * launch may return.
     */
    public int maxCount, maxPerPick;
    public int canChooseOriginal;
    public int mediaMode;
    public boolean fromMain;
    /**
     * Sentinel tiles that are never uploaded. They are recognised in displayItems through contains
     * and remove, and only their select type differs.
     */
    public AlbumItem addItem, galleryItem, takePhotoItem, voiceItem;
    /**
     * Shared static executor. Video attachment building runs here, off the thread that owns
     * handler.
     */
    public static Executor EXECUTOR = ThreadPools.create(40);
    /**
     * The defaults allow 20 items in total and 9 per pick. readArguments may lower the total to 9
     * before the view is built.
     */
    public ReplyImageSelectFragment() {
        // A no-argument Handler binds to the looper of the thread that constructs the fragment.
        // Background video work posts its list changes back there.
        handler = new Handler();
        selectedItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        maxCount = 20;
        maxPerPick = 9;
        addItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
        galleryItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal());
        takePhotoItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal());
        voiceItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE_INPUT.ordinal());
    }

    /**
     * Marks every selected item's preview config for edit, option display and replace, creating a
     * config where none exists, just before the gallery editor receives the items.
     */
    private void applyPreviewConfig() {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (int i = 0; i < selectedItems.size(); i++) {
                AlbumItem item = selectedItems.get(i);
                PreviewConfig config = item.getConfig();
                if (config == null)
                    config = new PreviewConfig();
                config.setEdit(1);
                config.setShowOpt(1);
                config.setReplace(1);
                item.setConfig(config);
            }
        }
    }

    /**
     * Builds the first display list from the restored selection. Count and tip text are shown by
     * default and hidden only for the empty, non-main layout, which also gets the voice tile.
     */
    private void initAdapter() {
        selectedCountText.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        // setItems copies these items into selectedItems and starts their uploads, so emptying
        // historyImages afterwards leaves only the fragment lists holding them.
        if (historyImages != null && !historyImages.isEmpty()) {//传递被选中的旧数据
            setItems(historyImages);
            historyImages.clear();
        }
        // setItems already filled displayItems, but it is rebuilt here so the empty case gets its
        // placeholder tiles instead of the lone add tile setItems leaves.
        displayItems.clear();
        if (selectedItems.isEmpty()) {
            displayItems.add(galleryItem);
            displayItems.add(takePhotoItem);
            if (!fromMain) {
                displayItems.add(voiceItem);
                selectedCountText.setVisibility(View.INVISIBLE);
                tipText.setVisibility(View.INVISIBLE);
            }
        } else {
            displayItems.addAll(selectedItems);
            // The add tile appears only below the limit. With maxCount 9 and 9 items selected, the
            // strip ends at the last item.
            if (selectedItems.size() < maxCount)
                displayItems.add(addItem);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ReplyImageAdapter(context, displayItems);
        recyclerView.setAdapter(adapter);
        scrollToLast(adapter);
    }

    /**
     * Must run after initAdapter because it sets the listener on the adapter. It also registers
     * this fragment for video upload events, which onDetach undoes.
     */
    private void initListeners() {
        adapter.setListener(new ReplyImageActionListener() {
            @Override
            public void onErrorClick(SelectedImageViewHolder holder) {//重新上传
                // A video retry goes back through uploadVideo, which keeps the item's id so
                // markExistingItem finds it and only re-enqueues it. Pictures are re-enqueued
                // through UploadQueue.
                if (holder.item != null && holder.item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                    uploadVideo(holder.item);
                } else
                    uploadItems(new ArrayList<AlbumItem>(){{
                        add(holder.item);
                    }});
            }
            @Override
            public void onDeleteClick(SelectedImageViewHolder holder) {//点击删除
                // The adapter position equals the selection index because selected items come
                // first in displayItems, and removeItemAt ignores positions outside the selection.
                removeItemAt(holder.getAdapterPosition());
            }

            @Override
            public void onPreviewClick(SelectedImageViewHolder holder) {//预览图片或视频
                // Pictures open the editable gallery. Any other media type, or a null item, goes
                // to openAttachment, which does nothing for null.
                if (holder.item != null && holder.item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal())
                    openGalleryEditor(holder.item);
                else {
                    openAttachment(holder.item);
                }
            }

            @Override
            public void onVoiceInputClick() {
                // Voice and record taps go only to the host callback. Without a callback they do
                // nothing.
                if(callback!=null){
                    callback.onAddRequested();
                }
            }

            @Override
            public void onVoiceClick() {
                if(callback!=null){
                    callback.onRecordRequested();
                }
            }

            @Override
            public void onGalleryClick() {//打开相册
                // Album and camera tiles pass this fragment, so results come back to this
                // onActivityResult.
                openAlbum(getActivity(), ReplyImageSelectFragment.this, canChooseOriginal, mediaMode);

            }

            @Override
            public void onAddClick() {
                showSelectPopup();
            }

            @Override
            public void onTakePhotoClick() {
                openCamera(getActivity(),ReplyImageSelectFragment.this,false);

            }
        });
        // The fragment itself is the VideoUploader listener, so the onUpload* methods below
        // receive video events.
        VideoUploader.getInstance(context).addListener(this);
    }

    private void openAttachment(AlbumItem item) {
        Attachment attachment = buildAttachment(item);
        if (attachment != null) {
            AttachmentOpener.openAttachment(context, attachment);
        }
    }

    /**
     * Wraps a video item in an Attachment with type 29 for AttachmentOpener. An uploaded video has
     * no media path and is opened by its id, which onUploadSuccess replaced with the server object
     * id. A local video is opened by its file path with an empty object id.
     */
    private Attachment buildAttachment(AlbumItem item) {
        if (item == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        AttVideo attVideo = new AttVideo();
        attVideo.setFileLength(item.getSize());
        attVideo.setType(item.getSuffix());
        attVideo.setCoverUrl(item.getThumbPath());
        attVideo.setCreateTime(System.currentTimeMillis());
        attVideo.setVideoHeight(item.getHeight());
        attVideo.setVideoWidth(item.getWidth());
        attVideo.setResid(item.getOtherTag());
        attVideo.setFileTitle(item.getFileTitle());
        if (StringUtils3.isEmpty(item.getMediaPath())) {
            attVideo.setObjectId2(item.getId());
        } else {
            attVideo.setObjectId2("");
            attVideo.setFile_path(item.getMediaPath());
        }
        attachment.setAtt_video(attVideo);
        return attachment;
    }

    /**
     * The editor sees only pictures, so the start position skips the videos in front of the tapped
     * item. With selectedItems [video, A, B], tapping B gives i = 2 and offset = 1, so pos = 1. An
     * item not found leaves pos at 0.
     */
    private void openGalleryEditor(AlbumItem item) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumGalleryActivity.class);
        ArrayList<AlbumItem> selectedBmp = new ArrayList<>();
        // The same item objects go into the extra, so the preview config set here travels with
        // them.
        applyPreviewConfig();
        int offset = 0, pos = 0;
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                AlbumItem aItem = selectedItems.get(i);
                if (aItem.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                    selectedBmp.add(aItem);
                    if (aItem.equals(item))
                        pos = i - offset;
                } else
                    offset++;
            }
        }
        intent.putExtra("selectedBmp", selectedBmp);
        intent.putExtra("position", pos);
        // The edited picture list comes back under REQUEST_GALLERY, where it replaces every
        // selected picture.
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Returns false only when there are no arguments, in which case onCreateView builds no view.
     * Main mode lets the album offer media mode 2 instead of 0.
     */
    private boolean readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return false;
        historyImages = bundle.getParcelableArrayList("historyImages");
        canChooseOriginal = bundle.getInt("canChooseOriginalImg");
        fromMain = bundle.getBoolean("isFromMain", false);
        mediaMode = 0;
        if (fromMain) {
            mediaMode = 2;
        }
        String from = bundle.getString(FROM_KEY);
        // A missing or empty "from" lowers the limit to 9. FROM_GROUP sets 20. Any other value
        // keeps the constructor default of 20.
        if (StringUtils3.isEmpty(from)) {
            maxCount = 9;
        } else {
            if (from.equals(FROM_GROUP)) {
                maxCount = 20;
            }
        }
        if (historyImages == null)
            this.historyImages = new ArrayList<>();
        return true;
    }

    /**
     * Shows the count as "selected/max", for example "3/9", and swaps the tip to the at-limit
     * wording once the count reaches maxCount. The wording mentions videos only in main mode.
     */
    private void updateSelectedText() {
        // Resources and views are only reliable while the fragment is added, so a detached
        // fragment skips the update.
        if (!isAdded())
            return;
        selectedCountText.setText(getSelectedCount() + "/" + maxCount);
        if (getSelectedCount() >= maxCount)
            if (fromMain)
                tipText.setText(R.string.topic_body_select_image_can_not_select_image_and_video);
            else
                tipText.setText(R.string.topic_body_select_image_can_not_select_image);
        else {
            if (fromMain)
                tipText.setText(R.string.topic_body_select_image_can_select_image_and_video);
            else
                tipText.setText(R.string.topic_body_select_image_can_select_image);
        }
    }

    //展示选择照片的popup
    private void showSelectPopup() {
        // A full-screen, focusable popup. Tapping the dimmed container or Cancel dismisses it, and
        // the two buttons dismiss it before opening the camera or the album.
        final View view = LayoutInflater.from(context).inflate(R.layout.pw_group_avatar_options, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Registered with PopupManager after it is shown, so that manager can track it along with
        // other open popups.
        PopupManager.getInstance().add(popupWindow);
        ((TextView) view.findViewById(R.id.btnTakePhoto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openCamera(getActivity(),ReplyImageSelectFragment.this,false);
            }
        });
        ((TextView) view.findViewById(R.id.btnSelectImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                openAlbum(getActivity(), ReplyImageSelectFragment.this, canChooseOriginal, mediaMode);
            }
        });
        ((LinearLayout) view.findViewById(R.id.llPreview)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Reports the new count to the callback, then refreshes texts and, when the selection is
     * empty, swaps in the placeholder tiles. It returns true when the fragment is not added,
     * telling callers to skip adapter updates. The callback is told the count even then.
     */
    private boolean updateSelectionState() {
        if (callback != null) {
            callback.onCountChanged(getSelectedCount());
        }
        if (!isAdded())
            return true;
        updateSelectedText();
        tipText.setVisibility(View.VISIBLE);
        selectedCountText.setVisibility(View.VISIBLE);
        // Any add tile left over from the caller is dropped here because the list is cleared
        // before the placeholders are added.
        if (getSelectedCount() == 0) {
            displayItems.clear();
            displayItems.add(galleryItem);
            displayItems.add(takePhotoItem);
            if (!fromMain) {
                displayItems.add(voiceItem);
                tipText.setVisibility(View.INVISIBLE);
                selectedCountText.setVisibility(View.INVISIBLE);
            }
        }
        // Visibility is set before the empty case, so its INVISIBLE outside main mode takes
        // effect.
        return false;
    }

    /**
     * Looks up the strip views and sets every item animation duration to zero. With change
     * animations off, the frequent notifyItemChanged calls from upload progress rebind the tile in
     * place instead of cross-fading it.
     */
    private void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvSelectedImage);
        selectedCountText = (TextView) rootView.findViewById(R.id.tvSelectedCount);
        tipText = (TextView) rootView.findViewById(R.id.tvSelectTip);
        recyclerView.setHasFixedSize(true);

        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    //删除选中项
    private void removeItemAt(int index) {
        // Rejects stale positions such as RecyclerView.NO_POSITION (-1) and taps that land beyond
        // the selection, for example on the add tile.
        if (index < 0 || index >= selectedItems.size()) {
            return;
        }
        if (index == -1)
            return;
        selectedItems.remove(index);
        // The same index is removed from displayItems because both lists share indices over the
        // selected part.
        displayItems.remove(index);
        // After a removal the count is below the limit, so the add tile is restored if it had been
        // dropped at the limit.
        if (!displayItems.contains(addItem))
            displayItems.add(addItem);
        if (updateSelectionState()) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties both lists, and updateSelectionState refills the placeholder tiles because the count
     * is now 0.
     */
    public void clearSelection() {
        selectedItems.clear();
        displayItems.clear();
        if (updateSelectionState()) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes every picture and keeps the videos. It walks backwards so that removing index i does
     * not shift the indices still to be visited.
     */
    public void removePictures() {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                if (selectedItems.get(i).getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                    selectedItems.remove(i);
                    displayItems.remove(i);
                }
            }
        }
        if (!displayItems.contains(addItem) && selectedItems.size() < maxCount)
            displayItems.add(addItem);

        if (updateSelectionState()) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The count is the size of selectedItems. Sentinel tiles in displayItems never count.
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers alter the fragment's
     * selection without refreshing the strip.
     */
    public ArrayList<AlbumItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results: optMode 1 carries photo URIs, each added through addSelectedItem, which
        // enforces the limit and starts its upload. optMode 2 carries one video URI that is built
        // and uploaded off the main thread.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result == null)
                    return;
                int optMode = result.getOptMode();
                if (optMode == 1) {//拍照
                    List<Uri> imageUris = result.getImageUris();
                    if (imageUris == null || imageUris.isEmpty())
                        return;
                    for (Uri uri : imageUris) {
                        String filePath = uri.getSchemeSpecificPart();
                        AlbumItem albumItem = new AlbumItem();
                        albumItem.setMediaPath(filePath);
                        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        addSelectedItem(albumItem);
                    }
                } else if (optMode == 2) {//录视频
                    handleVideoUri(result.getVideoUri());
                }
            }

        } else if (requestCode == REQUEST_ALBUM) {
            // A null intent returns before the result code is checked, so a cancelled album with
            // no data changes nothing.
            if (data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<AlbumItem> selectedBmp = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                // An empty album result adds nothing and keeps the current selection.
                if (selectedBmp == null || selectedBmp.isEmpty()) {
                    return;
                } else {
                    // Passing false appends the picks to the current selection instead of
                    // replacing it.
                    updateItems(false, selectedBmp);
                }
            }
        } else if (requestCode == REQUEST_GALLERY) {
            if (data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<AlbumItem> selectedBmp = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
                // The editor returns the full edited picture list. An empty list means every
                // picture was removed there.
                if (selectedBmp == null || selectedBmp.isEmpty()) {
                    removePictures();
                } else {
                    // Every picture is dropped and the returned ones are appended, so afterwards
                    // the videos come first and the edited pictures follow in the editor's order.
                    if (selectedItems != null && !selectedItems.isEmpty()) {
                        for (int i = selectedItems.size() - 1; i >= 0; i--) {
                            if (selectedItems.get(i).getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                                selectedItems.remove(i);
                                displayItems.remove(i);
                            }
                        }
                    }
                    updateItems(false, selectedBmp);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the fragment returns no view, and it never registers as a video upload
        // listener.
        if (!readArguments())
            return null;
        rootView = inflater.inflate(R.layout.fragment_reply_select_img, null, false);
        initView(rootView);
        initAdapter();
        initListeners();
        // Runs after initAdapter so the count text already reflects any restored items.
        updateSelectedText();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in initListeners, so detached fragments stop receiving video
        // events.
        VideoUploader.getInstance(context).removeListener(this);
    }

    /**
     * The bundle may carry "historyImages", "canChooseOriginalImg", "isFromMain" and FROM_KEY,
     * which readArguments reads.
     */
    public static ReplyImageSelectFragment newInstance(Bundle bundle) {
        ReplyImageSelectFragment fragment = new ReplyImageSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Refreshes the whole adapter, then moves the last tile, normally the add tile, into view. The
     * second call pins that item to the leading edge with no offset.
     */
    private void scrollToLast(ReplyImageAdapter adapter) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        int size = adapter.getItemCount() - 1;
        recyclerView.scrollToPosition(size);
        LinearLayoutManager llManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        llManager.scrollToPositionWithOffset(size, 0);
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Host hooks. onCountChanged receives each count change, canRecord decides the camera mode,
     * getHostActivity supplies the activity for video work, and returning null from it stops that
     * work.
     */
    public interface SelectCallback {
        void onCountChanged(int count);
        void onAddRequested();
        boolean canRecord();

        void onUriPicked(Uri uri);

        void onRecordRequested();

        Activity getHostActivity();
    }

    @Override
    public void onUploadStart(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null
                || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty())
            return;
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            if (StringUtils3.isEqual(item.getId(), attachment.getId())) {
                item.setUploadStatus(2);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onUploadProgress(UploadAttachment attachment, int current, int total) {
        if (attachment == null || attachment.getAttachment() == null
                || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty())
            return;
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            if (StringUtils3.isEqual(item.getId(), attachment.getId())) {
                // Percent as an int. For example, 512 of 1024 bytes gives 50. An unchanged percent
                // returns early, so the tile is only redrawn when the whole number moves.
                int progress = (int) (current * 1.0 / total * 100);
                if (progress == item.getProgress())
                    return;
                item.setProgress(progress);
                item.setUploadStatus(1);
                if (adapter != null)
                    adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onUploadSuccess(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null
                || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty())
            return;
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            if (StringUtils3.isEqual(item.getId(), attachment.getId())) {
                // The temporary id is replaced by the server object id and the local path is
                // cleared. buildAttachment then opens the video by id, and setItems and
                // updateItems treat it as already uploaded, with status 3.
                AttVideo attVideo = attachment.getAttachment().getAtt_video();
                item.setId(attVideo.getObjectId2());
                item.setSuffix(attVideo.getType());
                item.setOtherTag(attVideo.getResid());
                item.setThumbPath(attVideo.getCoverUrl());
                item.setSize(attVideo.getFileLength());
                item.setDuration(attVideo.getVideoLength());
                item.setWidth(attVideo.getVideoWidth());
                item.setHeight(attVideo.getVideoHeight());
                item.setMediaPath(null);
                item.setUploadStatus(3);
                item.setProgress(100);
                if (adapter != null)
                    adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onUploadFailed(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null
                || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty())
            return;
        // The index is found in selectedItems and then removed from displayItems as well, relying
        // on the shared indices.
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            if (StringUtils3.isEqual(item.getId(), attachment.getId())) {
                // A failed video is removed entirely. It is not kept for retry, and the add tile
                // is restored because the count dropped.
                selectedItems.remove(i);
                displayItems.remove(i);
                if (!displayItems.contains(addItem) && selectedItems.size() < maxCount)
                    displayItems.add(addItem);
                if (updateSelectionState()) {
                    return;
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onUploadCancel(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null
                || attachment.getAttachment().getAtt_video() == null) {
            return;
        }
        if (selectedItems == null || selectedItems.isEmpty())
            return;
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            if (StringUtils3.isEqual(item.getId(), attachment.getId())) {
                // A cancel keeps the item but resets it to status 0 with no progress, so the tile
                // can be retried through the error click.
                item.setUploadStatus(0);
                item.setProgress(0);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    /**
     * Starts the camera for at most the remaining room, capped at maxPerPick. With maxCount 20 and
     * 15 selected, 5 remain, so maxImage is 5. It returns silently when the activity is finishing
     * or the fragment is detached, and it shows a toast at the limit.
     */
    public void openCamera(Activity context, Fragment therad, boolean recording) {
        if (context == null || therad == null || context.isFinishing() || !therad.isAdded())
            return;
        int maxImage = maxPerPick;
        if (maxCount - getSelectedCount() < maxPerPick) {
            maxImage = maxCount - getSelectedCount();
        }
        if (getSelectedCount() >= maxCount) {
            if (fromMain)
                ToastUtils2.show(this.context, "亲，您添加的图片或视频数量已经达到限制了哦~");
            else
                ToastUtils2.show(this.context, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.maxImage(maxImage);
        builder.videoNeedCompress(true);
        // Camera id 259 is the default. It becomes 257 when there is no callback or the callback
        // refuses recording, during an active voice call, or when the caller passes recording =
        // true. The last two cases also set a message text.
        builder.cameraId(259);
        boolean callInChat = callback == null || !callback.canRecord();
        if (callInChat) {
            builder.cameraId(257);
        } else if (VoiceCallManager.isInstanceActive()) {
            builder.cameraId(257);
            builder.singleOptMessage("正在语音通话，请稍后再试");
        } else if (recording) {
            builder.cameraId(257);
            builder.singleOptMessage("正在录音，请稍后再试");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", builder.build());
        Intent intent = new Intent(context, JCameraActivity.class);
        intent.putExtras(bundle);
        therad.startActivityForResult(intent, REQUEST_CAMERA);
    }


    /**
     * Replaces the selection with the given items without notifying the adapter, which initAdapter
     * does itself. Local videos are not added here: uploadVideo adds them later on the handler
     * thread once their attachment is built.
     */
    public void setItems(List<AlbumItem> items) {
        selectedItems.clear();
        displayItems.clear();
        displayItems.addAll(selectedItems);

        List<AlbumItem> updating = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (AlbumItem item : items) {
                // Uploaded videos have no local path and get status 3 at once. Local pictures join
                // the selection and are queued only if they lack a media URL. Pictures with
                // neither path nor URL are dropped.
                if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {//视频
                    if (StringUtils3.isEmpty(item.getMediaPath()))//已上传的视频
                    {
                        if (displayItems.contains(addItem))
                            displayItems.remove(addItem);
                        item.setUploadStatus(3);
                        selectedItems.add(item);
                        displayItems.add(item);
                    } else {
                        uploadVideo(item);
                    }
                } else {//图片
                    if (displayItems.contains(addItem))
                        displayItems.remove(addItem);
                    if (!StringUtils3.isEmpty(item.getMediaPath())) {//本地图片
                        selectedItems.add(item);
                        displayItems.add(item);
                        if (StringUtils3.isEmpty(item.getMediaUrl())) {//未上传
                            updating.add(item);
                        }
                    } else if (!StringUtils3.isEmpty(item.getMediaUrl())) {//已上传的图片
                        selectedItems.add(item);
                        displayItems.add(item);
                    }

                }
            }
        }
        if (!updating.isEmpty()) {
            uploadItems(updating);
        }
        // Moves the add tile to the end, or leaves it out when the selection is at the limit.
        if (displayItems.contains(addItem))
            displayItems.remove(addItem);
        if (selectedItems.size() < maxCount)
            displayItems.add(addItem);
    }

    /**
     * Appends one item and uploads it through UploadQueue even if it is a video. It rebuilds
     * displayItems from the selection, so any placeholder tiles disappear, and at the limit it
     * only shows a toast.
     */
    public void addSelectedItem(AlbumItem item) {
        if (getSelectedCount() >= maxCount) {
            if (fromMain)
                ToastUtils2.show(this.context, "亲，您添加的图片或视频数量已经达到限制了哦~");
            else
                ToastUtils2.show(this.context, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        selectedItems.add(item);
        displayItems.clear();
        displayItems.addAll(selectedItems);
        if (getSelectedCount() < maxCount)
            displayItems.add(addItem);
        ArrayList<AlbumItem> updating = new ArrayList<>();
        updating.add(item);
        uploadItems(updating);
        if (updateSelectionState()) {
            return;
        }
        // Callers may reach this before onCreateView has created the adapter, so a null adapter
        // skips the refresh.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            scrollToLast(adapter);
        }
    }

    /**
     * Launches the album for the remaining room, capped at maxPerPick. With maxCount 20 and 14
     * selected, imgMaxSize is 6 and FROM_GROUP is added because 6 is below 9. The mediaType
     * argument is passed on as "chooseMediaType".
     */
    public void openAlbum(Activity activity, Fragment therad, int canChooseOriginal, int mediaType) {
        if (getSelectedCount() >= maxCount) {
            if (fromMain)
                ToastUtils2.show(this.context, "亲，您添加的图片或视频数量已经达到限制了哦~");
            else
                ToastUtils2.show(this.context, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        int maxImage = maxPerPick;
        if (maxCount - getSelectedCount() < maxPerPick) {
            maxImage = maxCount - getSelectedCount();
        }
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra(ExtraKeys.CHOOSE_ORIGINAL_IMAGE, canChooseOriginal);
        intent.putExtra("imgMaxSize", maxImage);
        if (maxImage < maxPerPick)
            intent.putExtra(FROM_KEY, FROM_GROUP);
        intent.putExtra("chooseMediaType", mediaType);
        therad.startActivityForResult(intent, REQUEST_ALBUM);
    }


    /**
     * Classifies items the same way as setItems, optionally clearing the selection first, then
     * refreshes the texts, tiles and adapter. Local videos again arrive later through uploadVideo.
     */
    public void updateItems(boolean clear, List<AlbumItem> items) {
        if (clear)
            selectedItems.clear();
        displayItems.clear();
        displayItems.addAll(selectedItems);

        List<AlbumItem> updating = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (AlbumItem item : items) {
                if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {//视频
                    if (StringUtils3.isEmpty(item.getMediaPath()))//已上传的视频
                    {
                        if (displayItems.contains(addItem))
                            displayItems.remove(addItem);
                        item.setUploadStatus(3);
                        selectedItems.add(item);
                        displayItems.add(item);
                    } else {
                        uploadVideo(item);
                    }
                } else {//图片
                    if (displayItems.contains(addItem))
                        displayItems.remove(addItem);
                    if (!StringUtils3.isEmpty(item.getMediaPath())) {//本地图片
                        selectedItems.add(item);
                        displayItems.add(item);
                        if (StringUtils3.isEmpty(item.getMediaUrl())) {//未上传
                            updating.add(item);
                        }
                    } else if (!StringUtils3.isEmpty(item.getMediaUrl())) {//已上传的图片
                        selectedItems.add(item);
                        displayItems.add(item);
                    }

                }
            }
        }
        if (!updating.isEmpty()) {
            uploadItems(updating);
        }
        if (displayItems.contains(addItem))
            displayItems.remove(addItem);
        if (selectedItems.size() < maxCount)
            displayItems.add(addItem);
        // When the fragment is detached the adapter is not refreshed, but both lists have already
        // been updated.
        if (updateSelectionState()) {
            return;
        }
        scrollToLast(adapter);
    }


    private void handleVideoUri(Uri uri) {
        uploadVideoFromUri(uri);
    }

    /**
     * Builds the upload attachment for a freshly recorded video on EXECUTOR under a new random id,
     * then posts back to the handler to add the item and enqueue it with VideoUploader. Nothing
     * happens if the callback gives no activity or the attachment lacks video data.
     */
    private void uploadVideoFromUri(final Uri uri) {
        if (uri == null)
            return;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String attachId = UUID.randomUUID().toString();
                final Activity activity = callback != null ? callback.getHostActivity() : null;
                if (activity == null) {
                    return;
                }
                final UploadAttachment uploadAttachment = VideoAttachmentHelper.createUploadAttachment(activity, uri, attachId, Codes.VIDEO_UPLOAD_TYPE);
                if (uploadAttachment == null || uploadAttachment.getAttachment() == null
                        || uploadAttachment.getAttachment().getAtt_video() == null) {
                    return;
                }
                final AttVideo attVideo = uploadAttachment.getAttachment().getAtt_video();
                final AlbumItem item = new AlbumItem();
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
                item.setMediaPath(attVideo.getFile_path());
                item.setFileTitle(attVideo.getFileTitle());
                item.setDuration(attVideo.getVideoLength());
                item.setWidth(attVideo.getVideoWidth());
                item.setHeight(attVideo.getVideoHeight());
                item.setSuffix(attVideo.getType());
                item.setThumbPath(attVideo.getCoverUrl());
                item.setSize(attVideo.getFileLength());
                item.setId(attachId);
                item.setUploadStatus(0);
                item.setProgress(0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted work is dropped if the host activity died while the
                        // attachment was being built.
                        if (ImageLoader2.isActivityDestroyed(activity))
                            return;
                        // Placeholder tiles and the add tile are removed first so the new video
                        // lands right after the last selected item, keeping the shared-index
                        // invariant.
                        if (displayItems.contains(galleryItem))
                            displayItems.remove(galleryItem);
                        if (displayItems.contains(takePhotoItem))
                            displayItems.remove(takePhotoItem);
                        if (displayItems.contains(voiceItem))
                            displayItems.remove(voiceItem);
                        if (displayItems.contains(addItem))
                            displayItems.remove(addItem);
                        selectedItems.add(item);
                        displayItems.add(item);
                        VideoUploader.getInstance(activity).enqueueVideo(uploadAttachment);
                        if (selectedItems.size() < maxCount)
                            displayItems.add(addItem);
                        if (updateSelectionState()) {
                            return;
                        }
                        scrollToLast(adapter);
                    }
                });
            }
        });
    }


    private void uploadVideo(final AlbumItem item) {
        if (item == null || StringUtils3.isEmpty(item.getMediaPath()))
            return;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Works on a parcel copy so the background thread fills in metadata without
                // touching the item the adapter may be drawing.
                final AlbumItem copy = (AlbumItem)ParcelUtils.copyParcelable(item);
                Uri uri = Uri.parse(copy.getMediaPath());
                // An item's existing id is reused, so a retried video keeps the id that
                // VideoUploader events and markExistingItem match on. A new random id is generated
                // only for items that have none.
                final String attachId = !StringUtils3.isEmpty(copy.getId()) ? copy.getId() : UUID.randomUUID().toString();
                final Activity activity = callback != null ? callback.getHostActivity() : null;
                if (activity == null) {
                    return;
                }
                final UploadAttachment uploadAttachment = VideoAttachmentHelper.createUploadAttachment(activity, uri, attachId, Codes.VIDEO_UPLOAD_TYPE);
                if (uploadAttachment == null || uploadAttachment.getAttachment() == null
                        || uploadAttachment.getAttachment().getAtt_video() == null) {
                    return;
                }
                AttVideo attVideo = uploadAttachment.getAttachment().getAtt_video();
                copy.setFileTitle(attVideo.getFileTitle());
                copy.setDuration(attVideo.getVideoLength());
                copy.setWidth(attVideo.getVideoWidth());
                copy.setHeight(attVideo.getVideoHeight());
                copy.setSuffix(attVideo.getType());
                copy.setThumbPath(attVideo.getCoverUrl());
                copy.setSize(attVideo.getFileLength());
                copy.setId(attachId);
                copy.setUploadStatus(0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ImageLoader2.isActivityDestroyed(activity))
                            return;
                        // A retry of an item already in the selection only resets its status and
                        // re-enqueues it. It is not added a second time.
                        if (markExistingItem(copy)) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            VideoUploader.getInstance(activity).enqueueVideo(uploadAttachment);
                            return;
                        }
                        if (displayItems.contains(galleryItem))
                            displayItems.remove(galleryItem);
                        if (displayItems.contains(takePhotoItem))
                            displayItems.remove(takePhotoItem);
                        if (displayItems.contains(voiceItem))
                            displayItems.remove(voiceItem);
                        if (displayItems.contains(addItem))
                            displayItems.remove(addItem);
                        selectedItems.add(copy);
                        displayItems.add(copy);
                        VideoUploader.getInstance(activity).enqueueVideo(uploadAttachment);
                        if (selectedItems.size() < maxCount)
                            displayItems.add(addItem);
                        if (updateSelectionState()) {
                            return;
                        }
                        scrollToLast(adapter);
                    }
                });
            }
        });
    }

    /**
     * Returns true and resets the status of the first selected item whose id equals target's. It
     * returns false for an empty selection or no match.
     */
    private boolean markExistingItem(AlbumItem target) {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return false;
        }
        for (AlbumItem item : selectedItems) {
            if (StringUtils3.isEqual(target.getId(), item.getId())) {
                item.setUploadStatus(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Upload events for pictures queued through uploadItems. Each event is matched to selected
     * items by media path and applied to the item object passed in, while the adapter is notified
     * at the matching index. Status goes to 2 on start, 1 during progress and 3 with the URL on
     * completion, and it is reset to 0 when the item is invalid.
     */
    public UploadQueue.UploadCallback uploadListener = new UploadQueue.UploadCallback() {

        @Override
        public void onProgress(AlbumItem item, long current, long total) {
            if(item == null)
                return;
            if (selectedItems == null || selectedItems.isEmpty())
                return;
            for (int i = 0; i < selectedItems.size(); i++) {
                AlbumItem items = selectedItems.get(i);
                if (!StringUtils3.isEqual(item.getMediaPath(), items.getMediaPath()))
                    continue;
                int progress = (int) (current * 1.0 / total * 100);
                // The percent is compared with the reported item's stored progress, so repeated
                // events with the same whole percent cause no redraw.
                if (progress == item.getProgress())
                    return;
                item.setProgress(progress);
                item.setUploadStatus(1);
                if (adapter != null)
                    adapter.notifyItemChanged(i);
            }
        }

        @Override
        public void onInvalid(AlbumItem item) {
            if(item == null)
                return;
            if (selectedItems == null || selectedItems.isEmpty())
                return;
            for (int i = 0; i < selectedItems.size(); i++) {
                AlbumItem items = selectedItems.get(i);
                if (!StringUtils3.isEqual(item.getMediaPath(), items.getMediaPath()))
                    continue;
                item.setUploadStatus(0);
                item.setProgress(0);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public void onComplete2(AlbumItem item, String url) {
            if(item == null)
                return;
            if (selectedItems == null || selectedItems.isEmpty())
                return;
            for (int i = 0; i < selectedItems.size(); i++) {
                AlbumItem items = selectedItems.get(i);
                if (!StringUtils3.isEqual(item.getMediaPath(), items.getMediaPath()))
                    continue;
                item.setUploadStatus(3);
                item.setMediaUrl(url);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }

        // A failed picture leaves the selection, and it is removed by object equality instead of
        // index. The add tile is then moved back to the end if there is room.
        @Override
        public void onFailure(AlbumItem item) {
            if (item == null)
                return;
            selectedItems.remove(item);
            displayItems.remove(item);
            if (displayItems.contains(addItem)) {
                displayItems.remove(addItem);
            }
            if (selectedItems.size() < maxCount) {
                displayItems.add(addItem);
            }
            if (updateSelectionState()) {
                return;
            }
            scrollToLast(adapter);
        }

        @Override
        public void onStart(AlbumItem item) {
            // Unlike the other events, onStart does not check item for null before using its media
            // path.
            if (selectedItems == null || selectedItems.isEmpty()) {
                return;
            }
            for (int i = 0; i < selectedItems.size(); i++) {
                AlbumItem items = selectedItems.get(i);
                if (!StringUtils3.isEqual(item.getMediaPath(), items.getMediaPath()))
                    continue;
                item.setUploadStatus(2);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    };

    /**
     * Hands the items to the UploadQueue instance with uploadListener, so their progress and
     * results update this fragment's strip.
     */
    private void uploadItems(List<AlbumItem> items) {
        UploadQueue.getInstance().enqueue(items, uploadListener);
    }
}
