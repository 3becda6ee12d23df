/*
 * A full-screen gallery that pages through album items passed in an Intent, lets the user delete
 * the current image after a confirmation dialog or replace one with a new path, and returns the
 * edited list to the caller. onCreate reads the extras, wires the delete button, builds one
 * preview fragment per item into the shared fragments list, and attaches a pager adapter that
 * reads that list. In preview mode 1 every item gets a PreviewResult holding its starting index,
 * and previewItems keeps those same items after deletion so each change is recorded on them. Both
 * back paths end in saveResultAndFinish.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.reminder.view.ImageViewPager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.common.PreviewResult;

import app.lifecycle.BaseActivity;
import topic.body.TopicImageViewerFragment;
import topic.body.ImagePreviewFragment;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumGalleryActivity extends BaseActivity {

    /**
     * Shared with GalleryPagerAdapter, which reads it live; buildFragments clears and refills it
     * instead of editing single entries.
     */
    public List<TopicImageViewerFragment> fragments = new ArrayList<>();

    public ImageViewPager viewPager;
    public GalleryPagerAdapter pagerAdapter;
    /**
     * Starting page from the "position" extra; setupViewPager resets it to 0 when it is out of
     * range.
     */
    public int position;
    public List<AlbumItem> selectedItems;
    public List<AlbumItem> previewItems = new ArrayList<>();
    /**
     * Only value 1 turns on position tracking and per-item PreviewResult recording.
     */
    public int previewMode;
    public static final String previewModeExtra = "previewMode";
    public static final String showDeleteExtra = "isShowDelete";
    /**
     * 1 隐藏删除按钮，0 或其它 显示删除按钮
     */
    public int showDelete = 0;
    public View deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API 23 and above the content is laid out under the system bars.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // Returning early here keeps initViews and the fragment setup from running with a null or
        // empty selectedItems.
        if (!readIntentExtras()) {
            finish();
            return;
        }

        initViews();
        prepareFragments();
        setupViewPager();
    }

    public boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        position = intent.getIntExtra("position", 0);
        selectedItems = (List<AlbumItem>) intent.getSerializableExtra("selectedBmp");
        previewMode = intent.getIntExtra(previewModeExtra, 0);
        showDelete = intent.getIntExtra(showDeleteExtra, 0);
        // With no items, onBackPressed reaches saveResultAndFinish while changed is still false,
        // so the caller gets RESULT_CANCELED.
        if (selectedItems == null || selectedItems.isEmpty()) {
            ToastUtils2.showToast(this, "没有图片可以显示");
            onBackPressed();
            return false;
        }
        // Positions are assigned before addAll, so each stored position equals that item's index
        // in previewItems.
        if (previewMode == 1) {
            assignPreviewPositions();
            previewItems.addAll(selectedItems);
        }
        return true;
    }

    public void initViews() {
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        deleteButton = findViewById(R.id.gallery_del);
        if (showDelete == 1) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
        // Only the positive button of the dialog runs deleteCurrentImage; cancel just closes it.
        deleteButton.setOnClickListener(v -> {
            CustomerDialog customerDialog = new CustomerDialog(AlbumGalleryActivity.this);
            customerDialog.setMessageRes(R.string.note_image_delete).setNegativeButton(R.string.comment_cancle, null).setPositiveButton(R.string.comment_delete, (dialog, which) -> deleteCurrentImage()).show();
        });
    }

    public void prepareFragments() {
        buildFragments();
    }

    /**
     * Each fragment gets its index and the current total, so the list is rebuilt after every
     * deletion to keep both values correct.
     */
    private void buildFragments() {
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            Bundle arguments = new Bundle();
            arguments.putParcelable("imageItem", item);
            arguments.putInt("offset", i);
            arguments.putInt("totalCount", selectedItems.size());
            arguments.putBoolean("canCheckOriImg", false);
            arguments.putBoolean("canClickClose", true);
            final TopicImageViewerFragment fragment = ImagePreviewFragment.newInstance(arguments);
            fragments.add(fragment);
        }
    }

    private void setupViewPager() {
        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // For example, a position of 5 with 3 items falls back to the first page.
        if (position < 0 || position >= fragments.size()) {
            position = 0;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Missing results are created here; with three items the third gets position 2.
     */
    private void assignPreviewPositions() {
        for (int i = 0; i < selectedItems.size(); i++) {
            AlbumItem item = selectedItems.get(i);
            PreviewResult result = item.getResult();
            if (result == null) {
                result = new PreviewResult();
            }
            result.setPosition(i);
            item.setResult(result);
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        return 0;
    }

    public int getLayoutResId() {
        return R.layout.activity_gallery_camera;
    }

    @Override
    public void onBackPressed() {
        saveResultAndFinish();
    }

    /**
     * When changed, preview mode returns previewItems, which still contains deleted entries marked
     * through their results; otherwise it returns the trimmed selectedItems.
     */
    private void saveResultAndFinish() {
        Intent intent = new Intent();
        if (changed) {
            if (previewMode == 1) {
                intent.putExtra("selectedBmp", (Serializable) previewItems);
            } else {
                intent.putExtra("selectedBmp", (Serializable) selectedItems);
            }

            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    public boolean changed = false;

    /**
     * An out-of-range offset is ignored without setting changed. A valid one turns the item into a
     * local image at clip, clears its URL, and closes the gallery at once.
     */
    public void replaceImageAt(String clip, int offset) {
        if (offset < 0 || offset >= selectedItems.size()) {
            return;
        }
        changed = true;
        AlbumItem target = selectedItems.get(offset);
        target.setFromServer(false);
        target.setMediaPath(clip);
        target.setThumbPath(clip);
        target.setMediaUrl("");
        if (previewMode == 1) {
            // The preview result is recorded after the item's path and URL are overwritten,
            // so it stores the new clip path.
            setItemResult(2, target);
        }
        saveResultAndFinish();
    }

    /**
     * @param opt 1：删除 2：替换图片
     * @param item 预览的item
     */
    private void setItemResult(int opt, AlbumItem item) {
        // Finds the previewItems entry that matches item and stamps opt onto its PreviewResult;
        // nothing happens when previewMode 1 never filled previewItems.
        if (item == null || previewItems.isEmpty()) {
            return;
        }

        AlbumItem preItem = null;
        PreviewResult result = item.getResult();
        // With no stored position, server items are matched by URL and local items by media path;
        // the first match wins.
        if (result == null) {
            boolean isBooleanServer = item.isFromServer();
            for (AlbumItem albumItem : previewItems) {
                if (isBooleanServer) {
                    if (albumItem.isFromServer() && StringUtils3.isEqual(albumItem.getMediaUrl(), item.getMediaUrl())) {
                        preItem = albumItem;
                        break;
                    }
                } else {
                    if (!albumItem.isFromServer() && StringUtils3.isEqual(albumItem.getMediaPath(), item.getMediaPath())) {
                        preItem = albumItem;
                        break;
                    }
                }
            }
        } else {
            // previewItems never shrinks, so the index stored by assignPreviewPositions still
            // points at the original entry.
            preItem = previewItems.get(result.getPosition());
        }

        if (preItem == null) {
            return;
        }
        // A found entry whose URL (server) or path (local) differs from item's is left without a
        // result.
        if (preItem.isFromServer()) {
            if (!StringUtils3.isEqual(preItem.getMediaUrl(), item.getMediaUrl())) {
                return;
            }
        } else {
            if (!StringUtils3.isEqual(preItem.getMediaPath(), item.getMediaPath())) {
                return;
            }
        }
        PreviewResult preResult = preItem.getResult();
        if (preResult == null) {
            preResult = new PreviewResult();
        }
        // The result records the operation and the item's current source, path and URL.
        preResult.setOpt(opt);
        preResult.setFromService(item.isFromServer());
        preResult.setImagePath(item.getMediaPath());
        preResult.setUrl(item.getMediaUrl());
        preItem.setResult(preResult);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through saveResultAndFinish so the result is always set; other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveResultAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pages come straight from the activity's fragments list, so counts and items follow every
     * rebuild.
     */
    public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // which the rebuilt fragments list needs.
            return POSITION_NONE;
        }
    }

    private void deleteCurrentImage() {
        // changed is set even when the offset is invalid, so the caller still gets RESULT_OK.
        changed = true;
        int offset = viewPager.getCurrentItem();
        if (offset >= 0 && offset < selectedItems.size()) {
            if (previewMode == 1) {
                // The result is recorded before removal, while the item at offset is still the one
                // on screen.
                setItemResult(1, selectedItems.get(offset));
            }
            selectedItems.remove(offset);
        }
        // Removing the last image closes the gallery and returns the empty list.
        if (selectedItems.isEmpty()) {
            onBackPressed();
            return;
        }
        buildFragments();
        pagerAdapter.notifyDataSetChanged();
        // Staying on the same index shows the next image; after deleting the last page, ViewPager
        // limits the index to the new last item, so with 3 items and page 2 deleted it shows page
        // 1.
        viewPager.setCurrentItem(offset);
    }
}
