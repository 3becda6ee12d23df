/*
 * Shows a swipeable full-screen preview of album pictures and videos, lets the user tick items up
 * to a maximum, mark them for original-size upload or open a picture in an image editor, and
 * returns the choice to the caller. onCreate builds the views, then readIntentExtras fills items
 * either from the intent or, on a background IO thread, from album buckets matching a folder id;
 * both paths end in loadPreviewPages, which binds ImagePagerAdapter to the pager. The page
 * listener, click handlers and edit result share items, selectedItems, currentIndex and
 * uploadOriginal, and each refreshes the checkbox, position badge and confirm button afterwards.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.reminder.view.ImageViewPager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.mobile.R;
import com.fanzhou.common.AlbumBucket;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.Result;

import app.lifecycle.BaseActivity;
import app.util2.CommonUtils2;
import app.util2.Md5Utils;
import app.media.FileSizeUtils;
import app.media.AlbumDataManager;
import topic.body.PhotoPreviewFragment;
import topic.body.ChoosePictureVideoHelper;
import topic.body.VideoPreviewFragment;
import app.net.http2.StringUtils2;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.storage.PathUtils;
import app.file.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AlbumPreviewActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_PREVIEW = 0x000aa10;
    /**
     * Values sent back as the backType extra: the back button and back key give ACTION_BACK, the
     * confirm button gives ACTION_SURE.
     */
    public static final int ACTION_BACK = 0;
    public static final int ACTION_SURE = 1;
    /**
     * Passed to EditImageActivity.start and matched again in onActivityResult to recognise the
     * editor's result.
     */
    public static final int REQUEST_EDIT_IMAGE =0x000aa10;

    public Button backButton;
    public TextView selPositionText;
    public TextView rightButton;
    public TextView titleText;
    public CheckBox chooseCheckBox;

    public View titleBar;
    public View bottomLayout;

    public ImageViewPager viewPager;
    public View editView;

    public CheckBox originalCheckBox;//原图
    /**
     * Last state of the original-size checkbox; copied onto each item newly ticked, and restored
     * from the incoming selection in readIntentExtras.
     */
    public boolean uploadOriginal;

    /**
     * Null until loadPreviewPages runs, which for folder loading happens only after the background
     * query returns; updateMediaControls checks for that.
     */
    public ImagePagerAdapter adapter;

    public Animation showTopAnim = null;
    public Animation hideTopAnim = null;
    public Animation showBottomAnim = null;
    public Animation hideBottomAnim = null;

    /**
     * Ordered selection; an item's 1-based position in this list is the number shown in
     * selPositionText, and the whole list is returned as selectedImages.
     */
    public ArrayList<AlbumItem> selectedItems = new ArrayList<>();
    /**
     * Every page shown in the pager; the adapter keeps this same list instance, so inserts here
     * appear after notifyDataSetChanged.
     */
    public List<AlbumItem> items = new ArrayList<>();

    /**
     * Starting page from the intent; loadPreviewPages clamps it to the list range.
     */
    public int position;
    public String folderId;
    private Disposable loadDisposable;

    /**
     * Page the choose checkbox acts on; kept in step by the page listener and by loadPreviewPages.
     */
    public int currentIndex = 0;
    public int maxChooseCount;
    /**
     * 0 loads picture buckets, 1 video buckets, any other value all buckets; also names the media
     * type in the limit toast.
     */
    public int chooseMediaType;

    /**
     * The result carries selectedImages only when this is true, so every path that alters the
     * selection or the original-size flags sets it.
     */
    public boolean selectionChanged = false;
    /**
     * Only the value 1 makes readIntentExtras restore the original-size checkbox from the incoming
     * selection.
     */
    public int canChooseOriginal;

    /**
     * When 1, isItemValid rejects videos larger than videoSizeLimit bytes; any other value turns
     * the check off.
     */
    public int limitVideoSize = 1;
    /**
     * Size in bytes; the default 200 * 1024 * 1024 is 209715200.
     */
    public long videoSizeLimit;

    /**
     * On API 23 and later lets the layout draw under the system bars and clears the navigation bar
     * colour; earlier versions are left unchanged.
     */
    private void setTransparentNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    private void setOriginalImgText() {
        originalCheckBox.setText(R.string.original_img);
    }

    /**
     * Appends the count in brackets, so three selected items show the sure label followed by (3);
     * with none selected only the plain label remains.
     */
    private void updateSureButton() {
        int count = selectedItems.size();
        if (count > 0) {
            rightButton.setText(getString(R.string.sure) + "(" + count + ")");
        } else {
            rightButton.setText(getString(R.string.sure));
        }
    }

    /**
     * Matches by media path rather than by object, so a separately built item for the same file
     * counts as selected; the first match wins and null means none. mediaPath must be non-null
     * because equals is called on it.
     */
    private AlbumItem findItemByPath(String mediaPath) {
        for (AlbumItem item : selectedItems) {
            if (mediaPath.equals(item.getMediaPath())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparentNavigation();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plugin_gallery_preview);
        // initViews must run before readIntentExtras, which may call loadPreviewPages at once and
        // needs the pager and checkboxes in place.
        initViews();

        readIntentExtras();
    }

    /**
     * 加载预览的页面
     */
    public void loadPreviewPages() {
        // This clamps position to the range 0..size-1. With an empty list it becomes -1, so the
        // page setup below is skipped.
        if (position < 0) {
            position = 0;
        } else if (position > (items.size() - 1)) {
            position = items.size() - 1;
        }
        // A fresh adapter is created on every call, sharing the items list rather than copying it.
        adapter = new ImagePagerAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        if (items.isEmpty()) {
            return;
        }

        viewPager.setCurrentItem(position);
        // A new adapter placed at page 0 fires no page-selected event, so selection state and the
        // confirm button are refreshed here by hand; for any other start page onPageSelected does
        // it.
        if (position == 0) {//不会触发滚动事件
            currentIndex = 0;
            updateSelectionState(0);
            updateSureButton();
        } else {
            currentIndex = position;
        }
        updateMediaControls(currentIndex);
    }

    /**
     * Runs the bucket query on an IO thread, keeps the buckets whose id equals folderId and joins
     * their items in bucket order. Back on the main thread the result replaces items only when
     * non-empty, otherwise the current items stay; loadPreviewPages runs either way. The
     * subscription is kept so onDestroy can dispose it.
     */
    private void loadAlbumBuckets(final int chooseMediaType) {
        loadDisposable = Observable.create(new ObservableOnSubscribe<Result>() {
            @Override
            public void subscribe(ObservableEmitter<Result> emitter) throws Exception {
                Result result = new Result();
                AlbumDataManager adm = new AlbumDataManager(getApplicationContext());
                List<AlbumBucket> arrList_AlbumBucket = null;
                if (chooseMediaType == 0) {
                    arrList_AlbumBucket = adm.getPictureBuckets(getApplicationContext());
                } else if (chooseMediaType == 1) {
                    arrList_AlbumBucket = adm.getVideoBuckets(getApplicationContext());
                } else {
                    arrList_AlbumBucket = adm.getAllBuckets(getApplicationContext());
                }


                ArrayList<AlbumItem> imageList = new ArrayList<>();

                // A null bucket list is treated as empty, which yields an empty result and leaves
                // items as they were.
                if (arrList_AlbumBucket == null) {
                    arrList_AlbumBucket = new ArrayList<>();
                }

                for (AlbumBucket albumBucket : arrList_AlbumBucket) {
                    if (StringUtils3.isEqual(folderId, albumBucket.getBucketId())) {
                        imageList.addAll(albumBucket.getImageList());
                    }
                }

                result.setStatus(1);
                result.setData(imageList);
                // The data manager is closed before the result is emitted.
                adm.close();
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Result>() {
            @Override
            public void accept(Result result) throws Exception {
                List<AlbumItem> images = (List<AlbumItem>) result.getData();
                if (images != null && !images.isEmpty()) {
                    items.clear();
                    items.addAll(images);
                }
                loadPreviewPages();
            }
        });
    }

    /**
     * Hides editing and the original-size box for videos and shows them for every other media
     * type; index must lie within the adapter's list.
     */
    private void updateMediaControls(int index) {
        if (adapter == null) {
            return;
        }
        AlbumItem item = adapter.getItem2(index);
        if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
            editView.setVisibility(View.GONE);
            originalCheckBox.setVisibility(View.GONE);
        } else {
            editView.setVisibility(View.VISIBLE);
            originalCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the file size in whole kilobytes by integer division, so a 1536000-byte file reads
     * (1500k). Items without a path leave the label unchanged.
     */
    private void updateOriginalSize(int index) {
        AlbumItem item = adapter.getItem2(index);
        if (item == null || StringUtils3.isBlank(item.getMediaPath())) {
            return;
        }
		/* 本地文件 */
        long mSize = new File(item.getMediaPath()).length();
        originalCheckBox.setText(getString(R.string.original_img) + "(" + (mSize / 1024) + "k)");
    }

    /**
     * 返回。或者选择了某张图片完成选择
     *
     * @param BackType 返回方式（返回键0，选择图片1）
     */
    private void finishWithResult(int BackType) {
        Intent intent = new Intent();
        // Without a change the intent carries only backType.
        if (selectionChanged) {
            intent.putExtra("selectedImages", selectedItems);
        }
        intent.putExtra("backType", BackType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds an output path in the same folder: the base name plus a generated name is hashed with
     * MD5 and the original extension kept. For a.b.jpg the base is ab and the output is the hash
     * followed by .jpg. Files missing from disk or without an extension are skipped.
     */
    private void editCurrentImage() {
        int currentIndex = viewPager.getCurrentItem();
        AlbumItem item = items.get(currentIndex);
        if (item == null) {
            return;
        }

        String imgPath = item.getMediaPath();
        if (StringUtils3.isEmpty(imgPath)) {
            return;
        }

        File file = new File(imgPath);
        if (!file.exists()) {
            return;
        }

        String fileName = file.getName();
        if (StringUtils3.isEmpty(fileName)) {
            return;
        }

        String[] st = fileName.split("\\.");
        if (st.length < 2) {
            return;
        }

        String t = joinBaseName(st);


        if (StringUtils3.isEmpty(t)) {
            return;
        }

        // String.replace swaps every occurrence of the file name inside the full path, not only
        // the last segment.
        String mPath = imgPath.replace(fileName, Md5Utils.md5(t + FileNameGenerator.generate()) + "." + st[st.length - 1]);

        // The edited file comes back through onActivityResult under REQUEST_EDIT_IMAGE.
        EditImageActivity.start(this, 0, imgPath, mPath, REQUEST_EDIT_IMAGE);
    }

    /**
     * Concatenates every element but the last with no separator, so a two-element array returns
     * its first element and [a, b, jpg] returns ab.
     */
    private String joinBaseName(String[] st){
        if(st == null){
            return null;
        }
        String name = "";

        for (int i = 0; i < st.length - 1; i++) {
            name = name + st[i];
        }
        return name;
    }

    private void readIntentExtras() {
        Intent intent = this.getIntent();

        position = intent.getIntExtra("position", 0);
        // currentIndex starts at the raw position, before any clamping.
        currentIndex = position;

        // Maximum selection size, 9 when the extra is absent.
        maxChooseCount = intent.getIntExtra("imgChooseMax", 9);

        canChooseOriginal = intent.getIntExtra("canChooseOriginalImg", 0);

        chooseMediaType = intent.getIntExtra("chooseMediaType", 0);

        limitVideoSize = intent.getIntExtra("isLimitVideoSize", 1);

        videoSizeLimit = intent.getLongExtra("val_limitVideoSize", 200 * 1024 * 1024);//默认200M

        // When true, pages come from the album query for imgFolderId; otherwise from the
        // serialized showImgList.
        boolean isLoadFromDB = intent.getBooleanExtra("isLoadImgsFromDB", false);
        if (isLoadFromDB) {
            folderId = intent.getStringExtra("imgFolderId");
        } else {
            @SuppressWarnings("unchecked")
            List<AlbumItem> tempItems = (List<AlbumItem>) intent.getSerializableExtra("showImgList");
            if (tempItems != null && !tempItems.isEmpty()) {
                items.addAll(tempItems);
            }
        }

        @SuppressWarnings("unchecked")
        ArrayList<AlbumItem> tempSeleItems = (ArrayList<AlbumItem>) intent.getSerializableExtra("selectedBmp");
        if (tempSeleItems != null && !tempSeleItems.isEmpty()) {
            selectedItems.addAll(tempSeleItems);
        }

        // Folder loading is asynchronous, so pages appear later; a passed list builds the pages at
        // once.
        if (isLoadFromDB) {
            loadAlbumBuckets(chooseMediaType);
        } else {
            loadPreviewPages();
        }

        if (canChooseOriginal == 1) {
            //检验当前是否有被选中的图，如果有则检查其中是否有原图状态的图。
            if (selectedItems != null && !selectedItems.isEmpty()) {
                // uploadOriginal ends true if any selected item has the flag, since the loop stops
                // at the first true value.
                for (AlbumItem item : selectedItems) {
                    uploadOriginal = item.isUploadOriginal();
                    if (uploadOriginal) {
                        break;
                    }
                }
            }
            originalCheckBox.setChecked(uploadOriginal);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.viewTitleBar);
        bottomLayout = findViewById(R.id.bottom_layout);
        backButton = findViewById(R.id.btnLeft);
        viewPager = findViewById(R.id.vpGallery);
        viewPager.addOnPageChangeListener(pageChangeListener);
        chooseCheckBox = findViewById(R.id.cbChoose);
        rightButton = findViewById(R.id.btnRight);
        originalCheckBox = findViewById(R.id.cbOriginalImg);//原图
        editView = findViewById(R.id.tvEdit);
        selPositionText = findViewById(R.id.tvSelPosition);
        editView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        chooseCheckBox.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Applies the new state to every selected item and marks the selection changed; when
        // checked, the label also shows the current page's size.
        this.originalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = originalCheckBox.isChecked();
                //把所有被选中的挨个都标记完成
                for (AlbumItem albumItem : selectedItems) {
                    albumItem.setUploadOriginal(isChecked);
                }
                uploadOriginal = isChecked;
                AlbumPreviewActivity.this.selectionChanged = true;
                if (uploadOriginal) {
                    updateOriginalSize(viewPager.getCurrentItem());
                } else {
                    setOriginalImgText();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposing stops a pending folder query from delivering to a destroyed activity.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * The four animations are loaded once and reused. Each bar flips on its own visibility, so two
     * bars that ever differ stay out of step.
     */
    public void toggleBars() {
        if (showTopAnim == null) {
            showTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_in_top);
        }

        if (hideTopAnim == null) {
            hideTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_out_top);
        }

        if (showBottomAnim == null) {
            showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_in_bottom);
        }

        if (hideBottomAnim == null) {
            hideBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_alpha_out_bottom);
        }

        if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.startAnimation(hideTopAnim);
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.startAnimation(showTopAnim);
            titleBar.setVisibility(View.VISIBLE);
        }

        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.startAnimation(hideBottomAnim);
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.startAnimation(showBottomAnim);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        // Reports a transparent status bar colour to BaseActivity.
        return Color.TRANSPARENT;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finishWithResult(ACTION_BACK);
        } else if (v == rightButton) {
            // Pressing confirm with nothing selected selects the current page if it passes the
            // same check that checking it would apply.
            if (selectedItems.size() == 0) {
                int currentIndex = viewPager.getCurrentItem();
                AlbumItem currentItem = adapter.getItem2(currentIndex);
                if (!isItemValid(currentItem)) {
                    return;
                }
                selectedItems.add(currentItem);
                selectionChanged = true;
            }
            finishWithResult(ACTION_SURE);
        } else if (v == chooseCheckBox) {
            // Marked changed on every tap, even when the tick is refused.
            this.selectionChanged = true;
            selPositionText.setText("");
            if (chooseCheckBox.isChecked()) {
                // At the limit the tick is undone and a toast shows the maximum and the media type
                // name.
                if (selectedItems.size() >= maxChooseCount) {
                    chooseCheckBox.setChecked(false);
                    String typeDesc = ChoosePictureVideoHelper.getMediaTypeName(getApplicationContext(), chooseMediaType);
                    ToastUtils2.showText(this, String.format(getString(R.string.choose_pic_max_count_2), maxChooseCount, typeDesc));
                } else if (items.size() > currentIndex) {
                    AlbumItem item = items.get(currentIndex);
                    if (isItemValid(item)) {
                        // The item takes the current original-size choice, and its 1-based place
                        // in the selection is shown.
                        item.setUploadOriginal(this.uploadOriginal);
                        selectedItems.add(item);
                        selPositionText.setText("" + selectedItems.size());
                    } else {
                        chooseCheckBox.setChecked(false);
                    }
                }
            } else {
                if (items.size() <= currentIndex) {
                    return;
                }
                // Unticking removes the page's own object if it is selected, otherwise one item
                // with the same media path.
                if (selectedItems.contains(items.get(currentIndex))) {
                    selectedItems.remove(items.get(currentIndex));
                } else {
                    //当前选中的图片不在已经选中的集合里面，但是检查这个图片的路径是否在已经选中的路径里面。
                    AlbumItem item = findItemByPath(items.get(currentIndex).getMediaPath());
                    if (item != null) {
                        selectedItems.remove(item);
                    }
                }
            }
            updateSureButton();
        } else if (v == editView) {//编辑
            editCurrentImage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishWithResult so the caller still gets the selection; the key is
        // then consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(ACTION_BACK);
            return true;
        }
        // Only Back is consumed here; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data is handled.
        if (requestCode == REQUEST_EDIT_IMAGE && (data != null && RESULT_OK == resultCode)) {
            String editFilePath = data.getStringExtra("save_file_path");
            boolean isImgEdit = data.getBooleanExtra("image_is_edit", false);
            // The editor must report a change and the saved file must exist on disk.
            if (isImgEdit && !StringUtils3.isEmpty(editFilePath) && new File(editFilePath).exists()) {
                //在旧图的前面插入一张编辑过的图
                int index = viewPager.getCurrentItem();
                // The edited copy inherits the original's URL and token time and is inserted at
                // the current index, pushing the original one page right.
                AlbumItem oldItem = items.get(index);
                AlbumItem newItem = new AlbumItem();
                if (oldItem != null) {
                    newItem.setMediaUrl(oldItem.getMediaUrl());
                    newItem.setTokenTime(oldItem.getTokenTime());
                }
                newItem.setMediaPath(editFilePath);
                newItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                items.add(index, newItem);
                removeDuplicate(oldItem);//从已选中的数据中移除旧图
                // The new item is added only if room remains: with a maximum of 9 and the original
                // among 9 selected, removal leaves 8 and the copy makes 9; with 9 others selected
                // it is not added.
                if (selectedItems.size() < maxChooseCount) {
                    selectedItems.add(newItem);
                }
                selectionChanged = true;

                if (index >= 0 && index < items.size()) {
                    // The current index now holds the edited copy, so its tick and number are
                    // shown.
                    updateSelectionState(index);
                }
                updateSureButton();
                // The adapter rebuilds its pages, since getItemPosition returns POSITION_NONE for
                // preview fragments.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes at most one selected entry, the first whose non-empty URL, or else non-empty path,
     * equals the given item's.
     */
    private void removeDuplicate(AlbumItem imgItem) {
        if (imgItem == null) {
            return;
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            if (!StringUtils3.isEmpty(item.getMediaUrl()) && StringUtils3.isEqual(item.getMediaUrl(), imgItem.getMediaUrl())) {
                selectedItems.remove(i);
                break;
            }
            if (!StringUtils3.isEmpty(item.getMediaPath()) && StringUtils3.isEqual(item.getMediaPath(), imgItem.getMediaPath())) {
                selectedItems.remove(i);
                break;
            }
        }
    }

    /**
     * 设定图片的选中状态
     *
     * @param index 图片下标
     */
    private void updateSelectionState(int index) {
        // Ticks the box and shows the 1-based number when the item itself or another item with the
        // same path is selected; otherwise clears both.
        AlbumItem item = items.get(index);
        if (selectedItems.contains(item)) {
            chooseCheckBox.setChecked(true);
            int selIndex = getSelectionIndex(item);
            selPositionText.setText("" + selIndex);
        } else {
            //可能是选中的照片里面存在来自相同路径的地址
            if (findItemByPath(item.getMediaPath()) == null) {
                chooseCheckBox.setChecked(false);
                selPositionText.setText("");
            } else {
                chooseCheckBox.setChecked(true);
                int selIndex = getSelectionIndex(item);
                selPositionText.setText("" + selIndex);
            }
        }
    }

    /**
     * Returns 1 plus the item's index when it is in the list, else 1 plus the index of the first
     * path match, and 1 when neither exists; the third selected item gives 3.
     */
    private int getSelectionIndex(AlbumItem item) {
        int selIndex = 1;
        if (selectedItems.contains(item)) {
            selIndex = 1 + selectedItems.indexOf(item);
        } else {
            for (int i = 0; i < selectedItems.size(); i++) {
                AlbumItem selectItem = selectedItems.get(i);
                if (StringUtils3.isEqual(item.getMediaPath(), selectItem.getMediaPath())) {
                    selIndex = 1 + i;
                    break;
                }
            }
        }
        return selIndex;
    }

    /**
     * Keeps currentIndex, selection display, confirm button, size label and media controls in step
     * with the visible page.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            currentIndex = index;
            updateSelectionState(index);
            updateSureButton();
            // The size label is refreshed only while the original-size box is checked.
            if (originalCheckBox.isChecked()) {//选中的时候
                updateOriginalSize(index);
            }
            updateMediaControls(index);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Rejects a null item or blank path. Videos over the limit are refused with a toast when
     * limitVideoSize is 1: a 262144000-byte video exceeds the default 209715200 and is rejected.
     * Pictures pass once they have a path.
     */
    private boolean isItemValid(AlbumItem item) {
        if (item == null || CommonUtils2.isBlank(item.getMediaPath())) {
            return false;
        } else {
            //如果是视频
            if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal() && limitVideoSize == 1) {
                File file = new File(item.getMediaPath());
                long size = FileSizeUtils.getSizeInBytes(file.getPath());
                if (size > videoSizeLimit) {
                    ToastUtils2.showText(this, "文件大小超过上限！");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a video or photo fragment for each page from the activity's items list.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<AlbumItem> items;

        public FragmentManager fragmentManager;

        public ImagePagerAdapter(FragmentManager fm, List<AlbumItem> items) {
            super(fm);
            this.items = items;
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Returns the item itself, unlike getItem which returns a fragment.
         */
        public AlbumItem getItem2(int position) {
            return items.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            AlbumItem item = items.get(position);
            // Video pages get the local media path under the videoUrl argument.
            if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                Fragment fragment = new VideoPreviewFragment();
                Bundle args = new Bundle();
                args.putString("videoUrl", item.getMediaPath());
                fragment.setArguments(args);
                return fragment;
            } else {
                PhotoPreviewFragment fragment = PhotoPreviewFragment.newInstance(getMediaSource(position));
                // Tapping a photo or its surrounding view shows or hides the title and bottom
                // bars.
                fragment.setTapListener(new PhotoPreviewFragment.OnTapListener() {
                    @Override
                    public void onPhotoTap() {
                        toggleBars();
                    }

                    @Override
                    public void onViewTap() {
                        toggleBars();
                    }
                });
                return fragment;
            }
        }

        private String getMediaSource(int position) {
            String mIconPath = "";
            if (items.get(position).isFromServer()) {
                mIconPath = PathUtils.getCachedPath(items.get(position).getMediaUrl());
                if (!StringUtils2.isEmpty(mIconPath)) {
                    File file = new File(mIconPath);
                    if (!file.exists()) {
                        mIconPath = items.get(position).getMediaUrl();
                    } else {
                        mIconPath = "file://" + mIconPath;
                    }
                }
            } else {
                mIconPath = items.get(position).getMediaPath();
            }
            return mIconPath;
        }


        @Override
        public int getItemPosition(Object object) {
            Class<? extends Object> objClass = object.getClass();
            // The class is compared by name, so exact PhotoPreviewFragment and VideoPreviewFragment
            // instances are rebuilt on notifyDataSetChanged.
            if (objClass.getName().equals(PhotoPreviewFragment.class.getName())
                    || objClass.getName().equals(VideoPreviewFragment.class.getName())) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }

}
