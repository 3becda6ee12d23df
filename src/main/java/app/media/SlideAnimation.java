/*
 * Slides a view inside a LinearLayout by animating its bottom margin from its current value either
 * to minus its height, which moves it out, or to 0. Each frame writes the interpolated margin,
 * requests layout and reports the margin to the optional listener.
 */
package app.media;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import app.log.Logger;

public class SlideAnimation extends Animation {
	
	public static final String TAG = SlideAnimation.class.getSimpleName();
	
	public View view = null;
	public LinearLayout.LayoutParams layoutParams = null;
	
	public int startMargin = 0;
	public int endMargin = 0;
	
	public OnMarginChangedListener listener ;
	
	public interface OnMarginChangedListener {
		void onMarginChanged(int newMargin);
	}
	
	public SlideAnimation(View v) {
		super();
		setupView(v, 500, false);
	}
	
	public SlideAnimation(View v, boolean isUp) {
		super();
		setupView(v, 500, isUp);
	}
	
	public SlideAnimation(View v, int duration, boolean isUp) {
		super();
		setupView(v, duration, isUp);
	}
	
	private void setupView(View v, int duration, boolean isUp) {
		setDuration(duration);
		this.view = v;
		
		// The view's layout params must be LinearLayout.LayoutParams or this cast throws. The
		// height is read now, so an unmeasured view gives an end margin of 0.
		this.layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
		this.startMargin = this.layoutParams.bottomMargin;
		
		if (isUp) {
			this.endMargin = 0 - v.getHeight();
		} else {
			this.endMargin = 0;
		}
		
		Logger.debug(TAG, "mStart:"+startMargin+", mEnd:"+endMargin);
		v.setVisibility(View.VISIBLE);
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		
		if (interpolatedTime < 1.0f) {
			// For example, with a start of 0 and a height of 200 sliding up, time 0.5 gives 0 +
			// (-200 - 0) * 0.5 = -100.
			layoutParams.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
			
			view.requestLayout();
		} else {
			layoutParams.bottomMargin = endMargin;
			
			view.requestLayout();
			
			// Only a non-zero end, the slide-out case, hides the view once finished.
			if(endMargin != 0)
				view.setVisibility(View.GONE);
		}
		if (listener != null){
			listener.onMarginChanged(layoutParams.bottomMargin);
		}
	}

	public OnMarginChangedListener getListener() {
		return listener;
	}

	public void setListener(OnMarginChangedListener listener) {
		this.listener = listener;
	}

}
