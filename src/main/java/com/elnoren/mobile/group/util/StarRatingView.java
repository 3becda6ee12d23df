/*
 * Five-star rating bar built as a horizontal LinearLayout of five ImageViews, with scores counted
 * in half stars from 0 to 10. The attribute constructor reads the three star drawables, the
 * spacing and the editable flag, sets each star's margins and fills starThresholds. locateStar
 * uses that table to turn a touch x into a score. When editable, onTouchEvent passes that score to
 * setRate, which redraws every star and then notifies rateListener.
 */
package com.elnoren.mobile.group.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class StarRatingView extends LinearLayout {

	public Drawable fullStar;// 全星Drawable
	public Drawable emptyStar;// 空星Drawable
	public Drawable halfStar;// 半星Drawable
	public float halfStarWidth;//半星宽度
	public float starWidth;//星宽度
	public float starSpacing;//星间距
	public int leftPadding;//左padding
	/**
	 * Eleven upper bounds in x, measured from the left padding: a touch is scored as the first
	 * index whose bound exceeds it, so entry k closes score k.
	 */
	public float[] starThresholds = new float[5 * 2 + 1];// 保存星星边界数据
	public List<ImageView> starViews;//星集合
	public boolean editable;//是否可编辑
	public OnRateChangeListener rateListener;//评级变化监听器

	public interface OnRateChangeListener {
		/**
		 * 评级改变
		 */
		void onRateChanged(int rate);
	}

	/**
	 * 确定触控在哪颗星星上
	 * 
	 * @param touchX 手指当前位置坐标X
	 * @return 星星索引，为实际得分*2
	 */
	private int locateStar(float touchX) {
		// Thresholds start at the first star's left edge, so x is shifted by the padding read at
		// construction; a touch left of that edge gives a negative x and scores 0.
		touchX -= leftPadding;// 因第一颗星是padding开始
		for (int i = 0, len = starThresholds.length; i < len; i++) {
			if (starThresholds[i] > touchX) {
				return i;
			}
		}
		// Reached only when x is at or beyond starThresholds[10].
		return 10;// 超出所有边界即满分
	}

	/**
	 * Builds the five ImageViews with no layout params, drawables or thresholds.
	 */
	public StarRatingView(Context context) {
		super(context);
		starViews = new ArrayList<ImageView>();
		for (int i = 0; i < 5; i++) {
			ImageView star = new ImageView(context);
			starViews.add(star);
			addView(star);
		}
		setOrientation(LinearLayout.HORIZONTAL);// 星星显示在一行排列
	}

	public StarRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.StarRatingView);
		// Styleable entries are read by raw index, so these numbers must follow the attribute
		// order declared for R.styleable.StarRatingView.
		fullStar = a.getDrawable(4);
		emptyStar = a.getDrawable(3);
		halfStar = a.getDrawable(2);
		editable = a.getBoolean(0, false);
		// getIntrinsicWidth is an int, so halving truncates: a 41 px star gives a half width of
		// 20.
		halfStarWidth = fullStar.getIntrinsicWidth() / 2;
		starWidth = fullStar.getIntrinsicWidth();
		starSpacing =a.getDimension(1, starWidth / 3);						
		leftPadding = getPaddingLeft();
		
		starViews = new ArrayList<ImageView>();
		for (int i = 0; i < 5; i++) {
			ImageView star = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (i != 0 && i != 4) {
				// The cast binds to starSpacing before halving, so a spacing of 13.33 gives 6 px
				// on each side.
				params.setMargins((int) starSpacing / 2, 0, (int) starSpacing/ 2, 0);
				// Example with a 40 px star and the default spacing 40/3 ≈ 13.33: star 1 gives [2]
				// = 53.33 and [3] = 63.33, so a touch at x = 60 scores 3, one and a half stars.
				starThresholds[(i * 2)] = (starWidth + starSpacing) * i;
				starThresholds[(i * 2) + 1] = (starWidth + starSpacing) * i
						+ halfStarWidth / 2;
			}
			
			if (i == 0) {
				params.setMargins(0, 0, (int) starSpacing / 2, 0);
				// A touch in the first 20 px of a 40 px star scores 1, so touching inside the
				// first star never scores 0.
				starThresholds[0] = 0;
				starThresholds[1] = halfStarWidth;
			}
			
			// 为最后一颗星边距处理
			if (i == 4) {
				params.setMargins((int)starSpacing/2, 0, 0, 0);
				starThresholds[(i * 2)] = (starWidth + starSpacing) * i;
				starThresholds[(i * 2) + 1] = (starWidth + starSpacing) * i
						+ halfStarWidth / 2;
				// For the 40 px example, [8] = 213.33, [9] = 223.33 and [10] = 233.33; touches
				// past that score 10.
				starThresholds[10] = starThresholds[9] + halfStarWidth / 2;
			}					
			
			star.setLayoutParams(params);
			star.setImageDrawable(emptyStar);
			starViews.add(star);
			addView(starViews.get(i));
		}
		setOrientation(LinearLayout.HORIZONTAL);// 星星显示在一行排列
		// Recycled only after every attribute has been read.
		a.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (editable) {
			int rate = locateStar(event.getX());//将触控位置换算成得分
			setRate(rate);
			// Consuming every event while editable keeps move events arriving, so a drag rescores
			// on each one and the listener can fire many times per gesture.
			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 设置评级监听器
	 */
	public void setOnRateChangeListener(OnRateChangeListener listener) {
		rateListener = listener;
	}

	/**
	 * 设置当前评级
	 * 
	 * @param rate 当前得分
	 */
	public void setRate(int rate) {
		// Children are detached and re-added in list order, so afterwards the layout holds just
		// the five stars in sequence.
		removeAllViews();
		int fullStarCount = rate / 2;
		// Example: rate 7 gives three full stars, a half star at index 3 and one empty; 12 fills
		// all five; -1 gives a half first star, since -1 % 2 is -1.
		boolean halfStarFlag = rate % 2 == 0 ? false : true;
		for (int i = 0; i < starViews.size(); i++) {
			if (i < fullStarCount) {
				starViews.get(i).setImageDrawable(fullStar);
			} else
				starViews.get(i).setImageDrawable(emptyStar);

			if (halfStarFlag && i == fullStarCount) 
				starViews.get(i).setImageDrawable(halfStar);
			
			addView(starViews.get(i));
		}
		// Fires only when editable and a listener is set, including for calls made in code.
		if (editable && rateListener != null)
			rateListener.onRateChanged(rate);
	}
}
