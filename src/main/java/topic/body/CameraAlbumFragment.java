/*
 * Lets the user pick pictures or videos from the device's media buckets, or take a new photo, and
 * hands the choice back to the hosting activity. Arguments read in onCreateView and initData set
 * the limits, single or multi selection, cropping and the original-image option. Once storage
 * permission is granted, loadAlbumBuckets reads buckets on an io thread and fills the grid from
 * the last bucket on the main thread. The adapter reports taps and ticks through a
 * SelectionListener that edits selectedItems and selectedCount, and updateOkButton turns those
 * into the confirm button state and the original-size label. Preview, camera and crop screens
 * answer in onActivityResult, and finishWithResult either starts a crop of the first selected item
 * or returns selectedItems as the activity result.
 */
package topic.body;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.group.ui.AlbumPreviewActivity;
import com.fanzhou.common.AlbumBucket;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.log.Logger;
import app.util2.CommonUtils2;
import app.base.BaseFragment;
import app.media.AlbumDataManager;
import app.media.FileSizeUtils;
import app.base.popup.PopupManager;
import app.home.view.decoration.SpaceItemDecoration;
import json.ExtraKeys;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

/**
 * Relies on lifecycle order: onAttach creates the handler, data manager and permission helper,
 * onCreateView reads arguments and then builds views and lists, and onActivityCreated asks for
 * storage permission before any bucket is loaded. It is also the click listener for the header and
 * bottom buttons.
 */
public class CameraAlbumFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; REQUEST_CAMERA and REQUEST_PREVIEW are the
     * ones matched in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 65313;
    public static final int REQUEST_PREVIEW = 45055;
    public static final int REQUEST_ALBUM_PICK = 43521;

    public Activity activity;

    public View rootView;
    public TextView titleText;
    public TextView tipText;
    public TextView folderText;
    public RecyclerView albumGrid;
    public Button okButton;
    public Button leftButton;
    public Button rightButton;
    public LinearLayout folderLayout;
    public View loadingView;
    public CheckBox originalCheckBox;

    /**
     * Chosen items in selection order. Index plus one is the badge number from getSelectionOrder,
     * and this list is what finishWithResult returns.
     */
    public ArrayList<AlbumItem> selectedItems;
    /**
     * Items of the bucket shown in the grid, handed to the adapter in initData and afterwards
     * cleared and refilled in place. When userCamera is set, its last entry is a camera
     * placeholder item.
     */
    public ArrayList<AlbumItem> albumItems;
    public List<AlbumBucket> buckets;
    public AlbumAdapter adapter;
    public PopupWindow folderPopup;

    public Handler handler;
    public File cameraFile;
    public String cameraFileName;

    public AlbumDataManager albumDataManager;
    public RxPermissions permissions;
    private Disposable loadDisposable;
    /**
     * Kept in step with selectedItems by hand. initialSelectedCount is the number preselected
     * through the arguments, which lets updateOkButton keep confirm enabled after every
     * preselected item has been removed.
     */
    public int selectedCount = 0;
    public int initialSelectedCount = 0;
    /**
     * Upper bound on selected items. Together with chooseModel 0, a value of 1 puts the fragment
     * in single mode.
     */
    public int imgMaxSize = 1;
    public boolean userCamera = false;

    /**
     * A value of 1 shows the original-image checkbox and makes newly ticked pictures take the
     * current uploadOriginal flag.
     */
    public int originalImgMode;
    public boolean uploadOriginal = false;
    public boolean singleMode = true;

    public boolean cropEnabled = false;

    /**
     * Static, so one value is shared by every instance and outlives this fragment. switchBucket
     * skips the switch when the index already matches, and openPreview uses it to look up the
     * bucket id.
     */
    public static int currentBucketIndex = 0;
    /**
     * Picture-only cap, checked only when fromSource is "from_notice".
     */
    public int imgLimitCount;
    /**
     * When true, the crop output size is derived from the image's width in finishWithResult.
     */
    public boolean setOutputSize = true;

    public int aspectX;
    public int aspectY;

    /**
     * Combined with imgMaxSize to decide single mode. When arguments exist it defaults to 1, so
     * single mode then needs an explicit 0.
     */
    public int chooseModel;

    /**
     * The value "from_notice" switches onSelectChanged to its notice rules. Any other non-empty
     * value only changes the wording of the limit tip.
     */
    public String fromSource = "";

    /**
     * 0 loads mixed media buckets, 1 loads image buckets, and any other value loads video buckets.
     */
    public int chooseMediaType = 0;

    public static Fragment newInstance() {
        return new CameraAlbumFragment();
    }

    /**
     * Enables confirm when something is selected, or when the selection was emptied after starting
     * with preselected items, so the caller can receive an empty list. For example, with
     * initialSelectedCount 2 and both items removed, the button stays enabled and shows no count.
     * Otherwise the button is greyed and the original checkbox is disabled, unchecked and reset.
     * The label uses selectedCount, not the list size.
     */
    public void updateOkButton() {
        if (selectedCount > 0 || (selectedItems.size() == 0 && initialSelectedCount > 0)) {
            okButton.setClickable(true);
            okButton.setTextColor(0xffffffff);
            if (selectedCount > 0) {
                okButton.setText(getString(R.string.sure) + "(" + selectedCount + ")");
            } else {
                okButton.setText(getString(R.string.sure));
            }
            okButton.setBackgroundResource(R.drawable.bg_rect_0099ff);
            originalCheckBox.setEnabled(true);
            originalCheckBox.setTextColor(0xff0099ff);
            // calcOriginalSize gives -1 while the checkbox is unchecked, so the label keeps its
            // previous text in that case.
            long origSize = calcOriginalSize();
            if (origSize >= 0) {
                String sizeText = TopicImageViewerFragment.formatFileSize(origSize);
                originalCheckBox.setText(getString(R.string.original_img) + "(" + sizeText + ")");
            }
        } else {
            okButton.setClickable(false);
            okButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            okButton.setBackgroundResource(R.drawable.bg_rect_e9ebec);
            okButton.setText(getString(R.string.sure));
            originalCheckBox.setEnabled(false);
            originalCheckBox.setChecked(false);
            originalCheckBox.setTextColor(0xff333333);
            originalCheckBox.setText(R.string.original_img);
        }
    }

    /**
     * Sums the on-disk length of each selected local file and skips items that come from the
     * server. It returns -1 when the checkbox is unchecked, so callers can tell "nothing to show"
     * apart from a real total of 0. File.length() is 0 for a missing file, so such files add
     * nothing.
     */
    private long calcOriginalSize() {
        if (!originalCheckBox.isChecked()) return -1;
        long totalSize = 0;
        for (AlbumItem item : selectedItems) {
            if (!item.isFromServer()) {
                totalSize += new File(item.getMediaPath()).length();
            }
        }
        return totalSize;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Buckets are read only after write-storage permission is granted. Refusing shows a toast
        // and closes the host activity.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((Consumer<Boolean>) agree -> {
            if (agree) {
                loadAlbumBuckets(chooseMediaType);
            } else {
                ToastUtils2.showToast(getActivity(), R.string.fz_permission_write_external_storage);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The preview screen returns the whole selection list. backType 0 means go back to the
        // grid and resync counts and the checkbox, and backType 1 means confirm at once. With
        // backType 1 and no list, the current selection is returned as is.
        if (reqCode == REQUEST_PREVIEW && resultCode == Activity.RESULT_OK) {
            int backType = data.getIntExtra("backType", 0);
            ArrayList<AlbumItem> items = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedImages");
            if (items != null) {
                selectedItems.clear();
                selectedItems.addAll(items);
                if (backType == 0) {
                    adapter.notifyDataSetChanged();
                    // Reset from the list size because the preview may have added or removed
                    // items.
                    selectedCount = selectedItems.size();
                    syncOriginalCheck();
                    updateOkButton();
                } else if (backType == 1) {
                    finishWithResult();
                }
            } else if (backType == 1) {
                finishWithResult();
            }
        } else if (reqCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera app wrote the photo to cameraFile. It is wrapped as a new picture
                // item, selected, and counted before the button refresh.
                AlbumItem item = new AlbumItem();
                item.setTokenTime(System.currentTimeMillis());
                item.setMediaPath(cameraFile.getPath());
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                // Inserting at size() - 1 keeps the camera placeholder as the last grid entry.
                albumItems.add(albumItems.size() - 1, item);
                selectedItems.add(item);
                // Adds the file to the gallery and broadcasts a media scan on a background thread.
                scanMediaFile();
                selectedCount++;
                updateOkButton();
                // Add to topicimg bucket if present
                for (AlbumBucket bucket : buckets) {
                    if (bucket.getBucketName().contains("topicimg")) {
                        bucket.getImageList().add(0, item);
                    }
                }
                notifyAdapterDelayed();
            }
        } else if (reqCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Only a successful crop is used. Its URI string goes back to the caller and the
            // activity finishes.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                returnCutImage(result.getUri().toString());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        handler = new Handler();
        albumDataManager = new AlbumDataManager(getContext());
        permissions = new RxPermissions(this);
    }

    /**
     * The left and right buttons both close without setting a result. The folder header toggles a
     * popup that is built on first use, because its height needs the laid-out root view.
     */
    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            activity.finish();
        } else if (view == okButton) {
            finishWithResult();
        } else if (view == folderLayout) {
            if (folderPopup == null) {
                folderPopup = createFolderPopup(activity);
            }
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                showFolderPopup(view);
            }
        } else if (view == rightButton) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before initView because initView and initData depend on
        // originalImgMode, chooseModel and the other fields. Missing keys fall back to the given
        // defaults; for example, with no "aspectX" or "aspectY" the crop is 1:1. With no arguments
        // at all, the field initialisers stay.
        rootView = inflater.inflate(R.layout.plugin_camera_album, null);
        Bundle args = getArguments();
        if (args != null) {
            originalImgMode = args.getInt(ExtraKeys.CAN_CHOOSE_ORIGINAL_IMG, 0);
            cropEnabled = args.getBoolean("crop", false);
            setOutputSize = args.getBoolean("setOutputSixe", true);
            aspectX = args.getInt("aspectX", 1);
            aspectY = args.getInt("aspectY", 1);
            chooseModel = args.getInt("albumChooseModle", 1);
            fromSource = args.getString("from");
            chooseMediaType = args.getInt("chooseMediaType", 0);
            isLimitVideoSize = args.getInt("isLimitVideoSize", 1);
            limitVideoSize = args.getLong("val_limitVideoSize", 209715200L);
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedItems.clear();
        if (albumItems != null && !albumItems.isEmpty()) {
            albumItems.clear();
        }
        if (buckets != null && !buckets.isEmpty()) {
            buckets.clear();
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        albumDataManager.release();
        albumDataManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateOkButton();
    }

    /**
     * When isLimitVideoSize is 1, checkItemValid refuses videos larger than limitVideoSize bytes.
     * Both values are also passed to the preview screen.
     */
    public int isLimitVideoSize = 1;
    public long limitVideoSize = 0L;

    /**
     * Returns the cropped image's URI under "cutImagePath" in place of the selection list.
     */
    private void returnCutImage(String cutImagePath) {
        Intent intent = new Intent();
        intent.putExtra("cutImagePath", cutImagePath);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Replaces the grid contents with the chosen bucket's items and label. Here only the bucket
     * with id "-1" gets the camera placeholder, while the first load adds it to whichever bucket
     * is shown. The index is stored last, so a repeat tap on the same bucket returns early.
     */
    public void switchBucket(int position) {
        if (currentBucketIndex == position) {
            return;
        }
        albumItems.clear();
        AlbumBucket bucket = buckets.get(position);
        albumItems.addAll(bucket.getImageList());
        folderText.setText(bucket.getBucketName());
        if (userCamera && StringUtils3.isEqual("-1", bucket.getBucketId())) {
            AlbumItem item = new AlbumItem();
            item.setMediaType(AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal());
            albumItems.add(item);
        }
        notifyAdapterDelayed();
        currentBucketIndex = position;
    }

    /**
     * Tries List.contains first, then compares media paths, so an item that was re-created
     * elsewhere but points at the same file still counts as selected. It returns the instance
     * stored in selectedItems, which removal needs. A null or empty selection gives null.
     */
    public AlbumItem findSelected(AlbumItem image) {
        if (selectedItems == null || selectedItems.isEmpty()) {
            return null;
        }
        if (selectedItems.contains(image)) {
            return image;
        }
        String path = image.getMediaPath();
        for (AlbumItem item : selectedItems) {
            if (path.equals(item.getMediaPath())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Shows the popup under the anchor with no offset, then registers it with PopupManager.
     */
    private void showFolderPopup(View anchor) {
        folderPopup.showAsDropDown(anchor, 0, 0);
        PopupManager.getInstance().addPopup(folderPopup);
    }

    /**
     * Must run after the views exist, since it sets the grid adapter and the checkbox. Preselected
     * items under "selectedBmp" seed both counters; for example, 3 items set selectedCount and
     * initialSelectedCount to 3.
     */
    private void initData() {
        buckets = new ArrayList<>();
        albumItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            List<AlbumItem> sel = (List<AlbumItem>) args.getSerializable("selectedBmp");
            if (sel != null && !sel.isEmpty()) {
                selectedItems.addAll(sel);
            }
            selectedCount = initialSelectedCount = selectedItems.size();
            imgMaxSize = args.getInt("imgMaxSize", imgMaxSize);
            imgLimitCount = args.getInt("imgLimitCount", imgLimitCount);
            userCamera = args.getBoolean("userCamera", false);
        }
        // In single mode a tap returns the item at once instead of opening the preview.
        if (imgMaxSize == 1 && chooseModel == 0) {
            singleMode = true;
        } else {
            singleMode = false;
        }
        adapter = new AlbumAdapter(activity.getApplicationContext(), albumItems);
        adapter.setSelectMode(singleMode);
        albumGrid.setAdapter(adapter);
        // Sets the checkbox from the flags of the preselected items.
        syncOriginalCheck();
    }

    private void initListeners() {
        adapter.setListener(new AlbumAdapter.SelectionListener() {
            @Override
            public void onItemClick(int position) {
                if (singleMode) {
                    AlbumItem item = adapter.getItem(position);
                    selectedItems.clear();
                    selectedItems.add(item);
                    finishWithResult();
                } else {
                    openPreview(position);
                }
            }

            @Override
            public void onCameraClick() {
                // A new photo is always added to the selection, so the camera is blocked once the
                // selection holds imgMaxSize items.
                if (selectedItems.size() >= imgMaxSize) {
                    String mediaStr = ChoosePictureVideoHelper.getMediaTypeName(getContext(), chooseMediaType);
                    String tip = String.format(getString(R.string.choose_pic_max_count_2), imgMaxSize, mediaStr);
                    ToastUtils2.showText(activity, tip);
                    return;
                }
                openCamera();
            }

            @Override
            public int getSelectionOrder(AlbumItem item) {
                if (selectedItems.contains(item)) {
                    return selectedItems.indexOf(item) + 1;
                }
                for (int j = 0; j < selectedItems.size(); j++) {
                    AlbumItem selected = selectedItems.get(j);
                    if (StringUtils3.isEqual(item.getMediaPath(), selected.getMediaPath())) {
                        return j + 1;
                    }
                }
                return 1;
            }

            @Override
            public boolean isSelected(AlbumItem item) {
                return findSelected(item) != null;
            }

            @Override
            public void onSelectChanged(CheckBox box, View view, int position, boolean isChecked) {
                // Check limits for new selections (unless from notice)
                if (!StringUtils3.isEqual(fromSource, "from_notice") && selectedItems.size() >= imgMaxSize && isChecked) {
                    String mediaStr = ChoosePictureVideoHelper.getMediaTypeName(getContext(), chooseMediaType);
                    String tip;
                    if (!StringUtils3.isEmpty(fromSource)) {
                        tip = String.format(getString(R.string.can_choose_pic_max_count), imgMaxSize, mediaStr);
                    } else {
                        tip = String.format(getString(R.string.choose_pic_max_count_2), imgMaxSize, mediaStr);
                    }
                    ToastUtils2.showText(activity, tip);
                    box.setChecked(false);
                    return;
                }

                // Position indexes albumItems directly, so the adapter's order must match this
                // list.
                AlbumItem item = albumItems.get(position);
                if (StringUtils3.isEqual(fromSource, "from_notice") && isChecked) {
                    // Counts selected pictures only. For example, with imgLimitCount 3 and three
                    // pictures chosen, a fourth picture is refused, while a video can still be
                    // added up to imgMaxSize.
                    int imageCount = 0;
                    for (AlbumItem sel : selectedItems) {
                        if (sel.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                            imageCount++;
                        }
                    }
                    // For notices, limit by image count as well
                    if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal() && imageCount >= imgLimitCount) {
                        ToastUtils2.showText(activity, getString(R.string.choose_pic_max_count_tip));
                        box.setChecked(false);
                        return;
                    }
                    if (selectedItems.size() >= imgMaxSize) {
                        String mediaStr = ChoosePictureVideoHelper.getMediaTypeName(getContext(), chooseMediaType);
                        String tip = String.format(getString(R.string.choose_pic_max_count_2), imgMaxSize, mediaStr);
                        ToastUtils2.showText(activity, tip);
                        box.setChecked(false);
                        return;
                    }
                }

                // Check if file exists on disk
                if (item != null) {
                    // Covers files removed from disk after the load: the toast is shown and the
                    // box cleared.
                    String path = item.getMediaPath();
                    if (!new File(path).exists()) {
                        ToastUtils2.showText(activity, getString(R.string.album_image_exists));
                        box.setChecked(false);
                        return;
                    }
                }

                if (isChecked) {
                    // Add to selection
                    if (!checkItemValid(item)) {
                        box.setChecked(false);
                        return;
                    }
                    // findSelected stops the same file from being added twice, such as a
                    // preselected item shown again from the media store.
                    if (findSelected(item) == null) {
                        // A new picture takes the current checkbox choice, so an earlier tick of
                        // "original" also covers later selections.
                        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal() && originalImgMode == 1) {
                            item.setUploadOriginal(uploadOriginal);
                        }
                        selectedItems.add(item);
                        selectedCount++;
                    }
                } else {
                    // Remove from selection
                    AlbumItem existing = findSelected(item);
                    if (existing != null) {
                        selectedItems.remove(existing);
                        selectedCount--;
                    }
                }
                if (item != null) {
                    String path = item.getMediaPath();
                    if (new File(path).exists()) {
                        updateOkButton();
                    }
                }
            }
        });

        // Applies the new state to every selected item, then shows the total size of the local
        // files when checked. uploadOriginal is stored last, and pictures ticked later take this
        // value.
        originalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = originalCheckBox.isChecked();
                setAllUploadOriginal(isChecked);
                if (isChecked) {
                    long origSize = calcOriginalSize();
                    if (origSize >= 0) {
                        String sizeText = TopicImageViewerFragment.formatFileSize(origSize);
                        originalCheckBox.setText(getString(R.string.original_img) + "(" + sizeText + ")");
                    }
                } else {
                    originalCheckBox.setText(R.string.original_img);
                }
                uploadOriginal = isChecked;
            }
        });

        okButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        folderLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Builds the views first because initData and initListeners use them. Tapping the header
     * scrolls the grid to the top.
     */
    private void initView(View view) {
        albumItems = new ArrayList<>();
        view.findViewById(R.id.headview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumGrid != null) {
                    scrollToTop();
                }
            }
        });

        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setTextColor(0xff0099ff);
        rightButton.setText(R.string.comment_cancle);
        rightButton.setVisibility(View.GONE);
        folderLayout = (LinearLayout) view.findViewById(R.id.btnShowFoler);
        tipText = (TextView) view.findViewById(com.fanzhou.R.id.tvTip);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        okButton = (Button) view.findViewById(R.id.btnOk);
        albumGrid = (RecyclerView) view.findViewById(R.id.gvAlbum);
        // Three-column grid.
        albumGrid.setLayoutManager(new GridLayoutManager(activity, 3));
        albumGrid.addItemDecoration(new SpaceItemDecoration(3, 4, false));
        folderText = (TextView) view.findViewById(R.id.tvCurFolder);
        loadingView = view.findViewById(R.id.pbLoading);
        originalCheckBox = (CheckBox) view.findViewById(R.id.cbOriginalImg);

        titleText.setText(R.string.album_title);
        // Made visible when originalImgMode is 1.
        if (originalImgMode == 1) {
            originalCheckBox.setVisibility(View.VISIBLE);
        }

        initData();
        initListeners();
    }

    /**
     * Queries buckets on the io scheduler and applies them on the main thread. A null list becomes
     * an empty one, so the consumer always gets data. The last bucket becomes the shown one and
     * sets currentBucketIndex; with no buckets the index becomes -1 and only the camera
     * placeholder, if enabled, is shown. The disposable is kept so onDestroy can cancel the load.
     * Errors are only logged.
     */
    private void loadAlbumBuckets(final int chooseMediaType) {
        loadingView.setVisibility(View.VISIBLE);
        loadDisposable = Observable.create(new ObservableOnSubscribe<Result>() {
            @Override
            public void subscribe(ObservableEmitter<Result> emitter) throws Exception {
                Result res = new Result();
                List<AlbumBucket> list = null;
                if (chooseMediaType == 0) {
                    list = albumDataManager.loadMediaBuckets(getContext());
                } else if (chooseMediaType == 1) {
                    list = albumDataManager.loadImageBuckets(getContext());
                } else {
                    list = albumDataManager.loadVideoBuckets(getContext());
                }
                if (list == null) {
                    list = new ArrayList<>();
                }
                res.setStatus(1);
                res.setData(list);
                emitter.onNext(res);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        if (result != null) {
                            List<AlbumBucket> list = (List<AlbumBucket>) result.getData();
                            buckets.clear();
                            if (list != null && !list.isEmpty()) {
                                buckets.addAll(list);
                            }
                        }
                        albumItems.clear();
                        if (!buckets.isEmpty()) {
                            AlbumBucket defaultBucket = buckets.get(buckets.size() - 1);
                            albumItems.addAll(defaultBucket.getImageList());
                            folderText.setText(defaultBucket.getBucketName());
                        }
                        if (userCamera) {
                            AlbumItem cameraItem = new AlbumItem();
                            cameraItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_CAMERA.ordinal());
                            albumItems.add(cameraItem);
                        }
                        notifyAdapterDelayed();
                        currentBucketIndex = buckets.size() - 1;
                        loadingView.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug(throwable.getMessage());
                    }
                });
    }

    /**
     * Called after each change to albumItems, so the grid redraws from the updated list.
     */
    private void notifyAdapterDelayed() {
        adapter.refresh();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
            }
        }, 20);
    }

    /**
     * With cropping on, only the first selected item is cropped, nothing happens on an empty
     * selection, and the crop result comes back through onActivityResult. Otherwise the selection
     * list is returned under "selectedBmp" and the activity finishes.
     */
    private void finishWithResult() {
        if (cropEnabled) {
            if (selectedItems == null || selectedItems.isEmpty()) {
                return;
            }
            AlbumItem item = selectedItems.get(0);
            String path = item.getMediaPath();
            if (!path.startsWith("file://")) {
                path = "file://" + path;
            }
            if (setOutputSize) {
                String imagePath = path;
                ImageCropHelper.loadImageWidth(activity.getApplication(), path, new ImageCropHelper.ImageWidthCallback() {
                    @Override
                    public void onWidthResolved(int width) {
                        // The output width equals the image width and the height follows the
                        // aspect ratio. For example, width 1200 with aspect 2:1 gives ratio 2.0
                        // and height 600; equal aspects give a square.
                        int outX = width;
                        int outY = width;
                        if (aspectX != aspectY) {
                            float ratio = (float) aspectX / aspectY;
                            outY = (int) (width / ratio);
                        }
                        ImageCropHelper.startCropWithSize(activity, imagePath, aspectX, aspectY, outX, outY,
                                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                    }
                });
            } else {
                ImageCropHelper.startCropWithRatio(activity, path, aspectX, aspectY, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        } else {
            Intent result = new Intent();
            result.putExtra("selectedBmp", selectedItems);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    /**
     * Runs on its own thread so the gallery insert does not block the UI. It is skipped when the
     * activity is finishing or the file is absent, and failures are only printed.
     */
    private void scanMediaFile() {
        new Thread() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (cameraFile.exists()) {
                    try {
                        albumDataManager.saveToGallery(activity, cameraFileName, cameraFile.getAbsolutePath());
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                Uri.fromFile(cameraFile));
                        activity.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * With originalImgMode 1, uploadOriginal becomes true if any selected item has the flag,
     * otherwise false. With mode 0 or no selection, the field keeps its value and only the
     * checkbox is set from it.
     */
    private void syncOriginalCheck() {
        if (originalImgMode == 1 && selectedItems != null && !selectedItems.isEmpty()) {
            for (AlbumItem item : selectedItems) {
                uploadOriginal = item.isUploadOriginal();
                if (uploadOriginal) {
                    break;
                }
            }
        }
        originalCheckBox.setChecked(uploadOriginal);
    }

    /**
     * Does nothing when the first row is already visible. Far down the list it first jumps to
     * position 20 and then smooth-scrolls to 0, so the animation never runs over the whole list;
     * for example, with position 150 last visible it jumps to 20, then animates.
     */
    private void scrollToTop() {
        GridLayoutManager layoutManager = (GridLayoutManager) albumGrid.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (firstVisible == 0) {
            return;
        }
        int jumpThreshold = 20;
        if (lastVisible > jumpThreshold) {
            albumGrid.scrollToPosition(jumpThreshold);
        }
        albumGrid.smoothScrollToPosition(0);
    }

    /**
     * Without read-storage and camera permission it only requests them and returns, so the user
     * taps the camera again after granting. Without mounted external storage it shows a toast.
     */
    private void openCamera() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, 0);
        } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils2.showTextRes(activity, com.fanzhou.R.string.msg_no_sdcard);
        } else {
            String dirPath = ImageCropHelper.getCropImageDir();
            // A millisecond timestamp names the file, so two shots do not collide. The name is
            // kept for the gallery insert in scanMediaFile.
            String filename = (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date()) + ".jpg";
            cameraFileName = filename;
            cameraFile = new File(dirPath, filename);
            if (!cameraFile.getParentFile().exists()) {
                cameraFile.getParentFile().mkdirs();
            }
            // The camera app gets a FileProvider content URI under the app's authority, while
            // cameraFile keeps the plain path that onActivityResult reads.
            Uri imageUri = FileProvider.getUriForFile(getContext(),
                    StudyBuildConfig.APPLICATION_ID + ".appFileProvider", cameraFile);
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            cameraIntent.putExtra("orientation", 0);
            cameraIntent.putExtra("output", imageUri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Refuses null items and blank paths. When size limiting is on, a video larger than
     * limitVideoSize bytes is refused with a toast; with a limit of 1000, a 1001-byte video fails
     * and exactly 1000 passes.
     */
    private boolean checkItemValid(AlbumItem item) {
        if (item == null || CommonUtils2.isBlank(item.getMediaPath())) {
            return false;
        }
        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal() && isLimitVideoSize == 1) {
            File file = new File(item.getMediaPath());
            if (FileSizeUtils.getFileSize(file) > limitVideoSize) {
                ToastUtils2.showText(activity, "文件大小超过上限！");
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the flag on every selected item, whatever its media type.
     */
    private void setAllUploadOriginal(boolean original) {
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (AlbumItem item : selectedItems) {
                item.setUploadOriginal(original);
            }
        }
    }

    /**
     * Refuses to preview a file that no longer exists. Under 1000 grid items the list is copied
     * into the intent without a trailing null entry; larger buckets send only the current bucket's
     * id and a flag so the preview loads from the database. The selection and limits go along, and
     * the answer comes back as REQUEST_PREVIEW.
     */
    private void openPreview(int index) {
        if (albumItems != null && albumItems.size() > 0) {
            String path = albumItems.get(index).getMediaPath();
            if (!new File(path).exists()) {
                ToastUtils2.showText(activity, getString(R.string.album_image_exists));
                return;
            }
        }
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra("position", index);
        if (albumItems.size() < 1000) {
            ArrayList<AlbumItem> tmpList = new ArrayList<>();
            tmpList.addAll(albumItems);
            if (!tmpList.isEmpty() && tmpList.get(tmpList.size() - 1) == null) {
                tmpList.remove(tmpList.size() - 1);
            }
            intent.putExtra("showImgList", tmpList);
        } else {
            intent.putExtra("isLoadImgsFromDB", true);
            String bucketId = buckets.get(currentBucketIndex).getBucketId();
            intent.putExtra("imgFolderId", bucketId);
        }
        intent.putExtra("selectedBmp", selectedItems);
        intent.putExtra("imgChooseMax", imgMaxSize);
        intent.putExtra("canChooseOriginalImg", originalImgMode);
        intent.putExtra("chooseMediaType", chooseMediaType);
        intent.putExtra("isLimitVideoSize", isLimitVideoSize);
        intent.putExtra("val_limitVideoSize", limitVideoSize);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * Height is measured from the laid-out root, so this must run after layout, which the
     * first-use creation in onClick ensures. Picking a bucket switches the grid and closes the
     * popup. Tapping the outer view or outside the popup also closes it, and focusable lets it
     * take back presses.
     */
    public PopupWindow createFolderPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.plugin_camera_image_file, null);
        // The popup fills the space between the header and the bottom bar
        int height = rootView.getHeight() - rootView.findViewById(R.id.headview).getHeight()
                - rootView.findViewById(R.id.lyBottom).getHeight();
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        ListView folderList = (ListView) view.findViewById(R.id.fileListView);
        folderList.setAdapter(new FolderListAdapter(context, buckets));
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                switchBucket(position);
                popup.dismiss();
            }
        });
        view.findViewById(R.id.pwFileView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        return popup;
    }
}
