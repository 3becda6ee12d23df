/*
 * Shows a swipeable full-screen gallery of the image paths passed in the launching Intent's
 * "imgUrls" list, opening at "curPosition". onCreate reads the extras, finds the views, installs
 * GalleryPagerAdapter and jumps to the start page. The page-change listener keeps the shared
 * position field and the "n/total" counter in step. Each page loads its path into a touch image
 * view. Tapping a page closes the activity, and a long press opens a two-item popup that forwards
 * or saves the image at that page's index.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.reminder.R;
import com.elnoren.reminder.view.ImageViewPager;
import com.elnoren.reminder.view.TouchImageView;

import lib.app.reminder.data.ImageLoadUtils;
import app.attachment.popup.AttachmentPopupHelper;
import lib.app.reminder.widget.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImgDetailGalleryActivity extends Activity {

    /**
     * One inflated page per path, indexed by page position, so destroyItem can remove the exact
     * view instantiateItem added; the adapter constructor allocates it.
     */
    public View[] itemViews;
    /**
     * Index of the page on screen, starting from the "curPosition" extra (default 0) and then set
     * by pageChangeListener.
     */
    public int position;

    public TextView countView;
    public ImageViewPager viewPager;
    /**
     * Holds the most recent long-press popup so its item callbacks can dismiss it before acting.
     */
    public FileUtils2 popupMenu;

    public List<String> imageUrls = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_detail_gallery);

        // initViews must run before setAdapter because viewPager is only assigned there.
        imageUrls = this.getIntent().getStringArrayListExtra("imgUrls");
        position = getIntent().getIntExtra("curPosition", 0);
        initViews();
        viewPager.setAdapter(new GalleryPagerAdapter(imageUrls));
        viewPager.setCurrentItem(position);
        // With "curPosition" 2 and five paths, the pager opens on the third image and the counter
        // reads "3/5".
        updateCounter(position);
    }


    private void initViews() {
        countView = (TextView) findViewById(R.id.gallery_imgcount);
        viewPager = (ImageViewPager) findViewById(R.id.vpGallery);
        viewPager.setOnPageChangeListener(pageChangeListener);

    }


    private void updateCounter(int index) {
        // Shown one-based: index 0 of 4 images reads "1/4".
        countView.setText((index + 1) + "/" + imageUrls.size());
    }

    public class GalleryPagerAdapter extends PagerAdapter {
        public GalleryPagerAdapter(List<String> imgUrls) {
            // The array is sized only for a non-null, non-empty list, and getCount reports its
            // length.
            if (imgUrls != null && imgUrls.size() > 0)
                itemViews = new View[imgUrls.size()];
        }
        @Override
        public int getCount() {
            return itemViews.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page key is the page view itself, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view stored for this position, which is the same view instantiateItem
            // returned for it.
            container.removeView(itemViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflates a fresh page each time; the cast requires item_vp_img in this layout to be
            // a TouchImageView.
            View view = getLayoutInflater().inflate(R.layout.item_vp_img, null);
            final ImageView img = (TouchImageView) view.findViewById(R.id.item_vp_img);
            ImageLoadUtils.loadImage(img.getContext(), img, imageUrls.get(position));
            itemViews[position] = view;
            container.addView(view);
            //长按事件
            img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A new popup replaces the field on every long press; its first label ("转发")
                    // maps to the first callback and its second ("保存到相册") to the second.
                    popupMenu = new FileUtils2(ImgDetailGalleryActivity.this,
                            new FileUtils2.OnPopupItemClickListener() {
                                @Override
                                public void onPopupFirstItemClick() {
                                    // The popup is closed before forwarding so it does not stay
                                    // over whatever the forward step shows.
                                    if (popupMenu != null && popupMenu.isShowing()) {
                                        popupMenu.dismiss();
                                    }
                                    //转发
                                    forwardImage(position);
                                }

                                @Override
                                public void onPopupSecondItemClick() {
                                    if (popupMenu != null && popupMenu.isShowing()) {
                                        popupMenu.dismiss();
                                    }
                                    //保存到相册
                                    saveImage(position);
                                }
                            }, "转发", "保存到相册");
                    popupMenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);

                    // Returning true consumes the long press, so the click listener's finish is
                    // not also triggered.
                    return true;
                }
            });
            //点击事件
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A plain tap on the image leaves the gallery.
                    ImgDetailGalleryActivity.this.finish();
                }
            });

            return view;
        }
    }

    /**
     * 保存图片到手机本地相册
     */
    public void saveImage(int position) {
        // insertImage adds the file at this path to MediaStore with a fixed title and description;
        // a FileNotFoundException, raised when the path cannot be opened, shows the failure toast
        // instead.
        try {
            //参数1 ContentResolver, 参数2 图片路径, 参数3 图片的名称, 参数4 图片的描述
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    imageUrls.get(position), "title", "description");
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        //最后通知图库更新
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(imageUrls.get(position)))));
    }

    /**
     * 图片转发
     * @param position
     */
    public void forwardImage(int position) {
        // Hands this page's path to AttachmentPopupHelper.forwardPicture with null as the third
        // argument.
        AttachmentPopupHelper.forwardPicture(this,
                imageUrls.get(position), null);
    }


    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            // Keeps position on the swiped-to page so the counter and later deletes or popups use
            // the right index.
            position = i;
            updateCounter(position);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

}
