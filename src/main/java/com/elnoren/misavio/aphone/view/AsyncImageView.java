/*
 * An ImageView that can force its measured size to a fixed width-to-height ratio read from layout
 * attributes, and that loads images from a URL. The constructor parses the ratio and which side
 * stays fixed, and onMeasure derives the other side from them on each measure pass. Loading goes
 * through loadImage, which first shows a placeholder or clears the image, then hands the URL, the
 * view and the placeholder to ImageLoader2.
 */
package com.elnoren.misavio.aphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.common.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.util2.ImageLoader2;

public class AsyncImageView extends ImageView implements ImageLoadingListener {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 缩放比例：>0并且不为1.0:高宽比ratio=width/height<br>
	 *                 ==0:无缩放<br>
	 *                 ==1.0:正方形
	 */
	public float widthHeightRatio;
	/**
	 * 缩放比例：1初始高不变,依次缩放宽高，0初始宽不变,依次缩放高宽
	 */
	public int ratioReference;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are looked up with no namespace, so the layout must write them without a
		// prefix. An unparsable value leaves the ratio at 0, which turns scaling off.
		String ratioStr = attrs.getAttributeValue(null, "width_height_ratio");
		if (ratioStr != null) {
			try {
				widthHeightRatio = Float.parseFloat(ratioStr);
			} catch (NumberFormatException e) {
				widthHeightRatio = 0F;
				LogUtils.e("width_height_ratio must be float:" + e.toString());
			}
		}
		
		// The reference side is read only when a ratio is set. A missing or unknown value falls
		// back to width and is logged.
		if(widthHeightRatio!=0F){
			String rateReferStr = attrs.getAttributeValue(null, "ratio_reference");
			if("width".equalsIgnoreCase(rateReferStr)){
				ratioReference=0;
			}else if("height".equalsIgnoreCase(rateReferStr)){
				ratioReference=1;
			}else{
				ratioReference=0;
				LogUtils.e("ratio_reference must be width or heigth:ratio_reference=\""+rateReferStr+"\"");
			}
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with -1 yields the spec size for AT_MOST and EXACTLY, and -1 for
		// UNSPECIFIED, which is then replaced by the size ImageView measures for itself.
		int w = ImageView.getDefaultSize(-1, widthMeasureSpec);
		int h = ImageView.getDefaultSize(-1, heightMeasureSpec);
		if(w<0||h<0){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if(w<0) w=getMeasuredWidth();
			if(h<0) h=getMeasuredHeight();
		}
		// Example: with ratio 1.5, width as the reference, w=300 and no padding,
		// h=(int)(300/1.5)=200. With height as the reference, h=200 gives w=300. Padding is left
		// out of the ratio and added back afterwards.
		if(widthHeightRatio!=0){
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int paddingTop = getPaddingTop();
			int paddingBottom = getPaddingBottom();
			// If width is the reference but the width is not positive, the height branch is tried
			// instead.
			if(ratioReference==0&&w>0){
				h= (int) ((w-paddingLeft-paddingRight)/widthHeightRatio)+paddingTop+paddingBottom;
			}else if(h>0){
				w= (int) ((h-paddingTop-paddingBottom)*widthHeightRatio)+paddingLeft+paddingRight;
			}
		}
		
        setMeasuredDimension(w, h);
    }
	
	/**
	 * Shorthand for loading with no placeholder, so the view stays empty while the image loads.
	 */
	public void setImageUrl(String url){
		loadImage(url, 0);
	}
	
	//加载网络缓存封面图像
	public void loadImage(String imageUrl, int placeHolderID) {
		// The placeholder, or nothing, is shown right away so an old image does not stay visible
		// while the new URL loads.
		if (placeHolderID != 0) {
			this.setImageResource(placeHolderID);
		} else {
			this.setImageBitmap(null);
		}
		// Any failure while setting up the load is only logged, and the view keeps the placeholder
		// or empty state set above.
		try {
			DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565);
			if(placeHolderID!=0){
				optionBuilder.showStubImage(placeHolderID)
				.showImageForEmptyUri(placeHolderID)
				.showImageOnFail(placeHolderID);
			}
			DisplayImageOptions options = optionBuilder.build();
			
			ImageLoader2.enterMarkType(this.getContext(), imageUrl, this, placeHolderID);
		
		} catch (Throwable e) {
			LogUtils.e(e.toString());
		}
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
