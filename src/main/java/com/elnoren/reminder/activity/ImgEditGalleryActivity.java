/*
 * Lets the user page through AttImage attachments passed in "imgDatas" and delete them. The
 * remaining list comes back as "imgDatasBack" with RESULT_OK when back is pressed or an image is
 * tapped. The activity and EditPagerAdapter share one ArrayList: deleteCurrent removes from it in
 * place and hands it back through setImages. Because getItemPosition answers POSITION_NONE, the
 * pager rebuilds its pages after each change. The position field, seeded from "curPosition" and
 * moved by the page listener, picks the entry to remove.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.bean.AttImage;
import com.elnoren.reminder.R;
import com.elnoren.reminder.view.ImageViewPager;
import com.elnoren.reminder.view.TouchImageView;

import lib.app.reminder.data.ImageLoadUtils;

import java.util.ArrayList;

public class ImgEditGalleryActivity extends Activity {

    public TextView countView;
    public Button deleteButton;
    public ImageViewPager viewPager;
    /**
     * Kept so deleteCurrent can push the updated list to the pager.
     */
    public EditPagerAdapter adapter;


    public ArrayList<AttImage> images;
    public int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_edit_gallery);
        // This same list instance is shown by the adapter, edited by deletes and returned as the
        // result.
        images = this.getIntent().getParcelableArrayListExtra("imgDatas");
        position = getIntent().getIntExtra("curPosition", 0);
        initViews();
        //初始化适配器
        adapter = new EditPagerAdapter(images);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        updateCounter(position);

    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.edit_gallery_imgcount);
        viewPager = (ImageViewPager) findViewById(R.id.edit_vpGallery);
        deleteButton = (Button) findViewById(R.id.edit_gallery_del);
        viewPager.setOnPageChangeListener(pageChangeListener);
        deleteButton.setOnClickListener(deleteClickListener);
    }

    //通知更新图片计数的textView
    private void updateCounter(int index) {
        countView.setText((index + 1) + "/" + images.size());
    }

    //当前展示的页面监听事件
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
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

    //删除按钮点击事件
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteCurrent();
        }
    };

    /**
     * 覆写返回事件
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result carries the list as it stands after any deletions.
        intent.putParcelableArrayListExtra("imgDatasBack",images);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    /**
     * 删除当前显示的内容
     */
    public void deleteCurrent() {
        // With several images, the current one is removed and the pager moves to the last page.
        // For example, deleting index 0 of 3 leaves 2, and the view moves to index 1, reading
        // "2/2".
        if (images != null && images.size() > 1) {
            images.remove(position);
            adapter.setImages(images);
            viewPager.setCurrentItem(images.size() - 1);
        }else if (images != null && !images.isEmpty()){
            images.remove(position);
            adapter.setImages(images);
        }
        // The counter is computed from the last index, matching the jump to the last page above.
        updateCounter(images.size() - 1);
    }

    public class EditPagerAdapter extends PagerAdapter {

        /**
         * Named like the activity's field but assigned the list passed in; both refer to the same
         * instance after construction and setImages.
         */
        public ArrayList<AttImage> images;

        public EditPagerAdapter(ArrayList<AttImage> images) {
            this.images = images;
        }

        public void setImages(ArrayList<AttImage> images) {
            this.images = images;
            // Together with POSITION_NONE, this discards every existing page so the deleted image
            // disappears.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // No per-position views are stored here, so the object argument is the view to remove.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = getLayoutInflater().inflate(R.layout.item_vp_img, null);
            final ImageView img = (TouchImageView) view.findViewById(R.id.item_vp_img);
            // Loads each attachment from its local path.
            ImageLoadUtils.loadImage(img.getContext(),img,images.get(position).getLocalUrl());
            container.addView(view);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap returns the current list to the caller, exactly like pressing back.
                    onBackPressed();
                }
            });

            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as stale, forcing notifyDataSetChanged to recreate pages instead of
            // reusing views that may show deleted images.
            return POSITION_NONE;
        }
    }
}
