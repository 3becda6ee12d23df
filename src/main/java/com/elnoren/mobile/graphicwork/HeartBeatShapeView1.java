/*
 * Draws a filled disc, a grey ring whose radius follows the volume, and a fading pulse ring, all
 * centred horizontally at a fixed height above the bottom of the visible window. Two background
 * threads post a message every 5 ms to the main-thread handler, and only that handler changes the
 * radius, offset and alpha before invalidating. startAnimation sets the pulse growing,
 * setVolumeLevel sets the size the volume ring moves toward, and setOnFinishListener switches both
 * threads to shrinking until the shapes collapse and the listener fires. stop only sets the flag
 * that ends the threads' loops.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.log.Logger;

public class HeartBeatShapeView1 extends View {
	public static final String TAG = HeartBeatShapeView1.class
			.getSimpleName();

	public static final int MSG_VOLUME = 0;
	public static final int MSG_GROW = 1;
	public static final int MSG_SHRINK = 2;

	/**
	 * The pulse wraps back to minRadius once it passes this radius, and alpha falls to 0 at this
	 * radius.
	 */
	public static final int MAX_RADIUS = 300;

	public Paint paint;

	public int screenHeight, screenWidth, alpha;

	public float currentRadius, minRadius;

	public float bottomMargin;

	/**
	 * currentOffset moves toward targetOffset one step per message, and each step adds 3 px to the
	 * volume ring radius.
	 */
	public int currentOffset, targetOffset;

	public Thread volumeThread, growThread;

	/**
	 * Both threads read stopped and shrinking on each loop; shrinking decides whether they post
	 * MSG_SHRINK or their normal message.
	 */
	public boolean stopped = false, shrinking, showRing;

	public AnimationFinishListener finishListener;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GROW:
				// Layout values, minRadius included, are computed only here, so they stay 0 until
				// the first grow message runs.
				updateView();
				if (currentRadius > MAX_RADIUS) { // 一圈结束,开始下一圈
					currentRadius = minRadius;
					showRing = false;
				}
				currentRadius++;
				// Alpha fades linearly with the radius: at radius 150 it is (300 - 150) * 255 /
				// 300 = 127.5, cast to 127.
				alpha = (int) ((MAX_RADIUS - currentRadius) * 255 / MAX_RADIUS);
				invalidate();
				break;

			case MSG_SHRINK:
				// The listener is cleared once it has fired, so a finished shrink stays still
				// until the next start or listener.
				if (finishListener == null) {
					break;
				}
				// Both threads post MSG_SHRINK while shrinking, so each one shrinks the radius and
				// offset by about one unit every 5 ms.
				currentRadius--;
				currentOffset--;
				alpha = (int) ((MAX_RADIUS - currentRadius) * 255 / MAX_RADIUS);
				// Both the pulse and the volume offset must drop below minRadius before the
				// listener fires, once.
				if (currentRadius < minRadius && currentOffset < minRadius) { // 缩小至中心停止
					AnimationFinishListener listener = finishListener;
					// The field is cleared before the callback runs, so a callback that sets a new
					// listener keeps that new one.
					finishListener = null;
					listener.onAnimationFinished();
					// 重置
					targetOffset = currentOffset = 0;
				}
				invalidate();
				break;

			case MSG_VOLUME:
				// A dead band of 3 stops jitter: with target 10 and offset 6, the offset steps to
				// 7 and then holds.
				if (currentOffset < targetOffset - 3) {
					currentOffset++;
				} else if (currentOffset > targetOffset + 3) {
					currentOffset--;
				}
				invalidate();
				break;

			default:
				break;
			}
		}
	};

	public HeartBeatShapeView1(Context context) {
		this(context, null);
	}

	public HeartBeatShapeView1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeartBeatShapeView1(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * The visible height is the window frame's bottom minus its top, so a frame from 50 to 1900
	 * gives 1850 px.
	 */
	private void updateView() {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// 屏幕可视高度
		this.screenHeight = screenHeight - frame.top
				- (screenHeight - frame.bottom);
		this.screenWidth = screenWidth;

		float btnSpeakMarginBottom = 74 * dm.density + 0.5f;
		float btnSpeakHeight = 90 * dm.density;
		Logger.info(TAG, "screenHeight:" + screenHeight + ", " + "btnSpeakHeight:"
				+ btnSpeakHeight + ", btnSpeakMarginBottom : "
				+ btnSpeakMarginBottom + ", statusBarHeight:" + frame);

		// At density 2 the button height is 180 px, so bottomMargin is 148.5 + 90 = 238.5 and
		// minRadius is 90 - 15 = 75.
		bottomMargin = btnSpeakMarginBottom + btnSpeakHeight / 2f;
		minRadius = btnSpeakHeight / 2f - 15f;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// With minRadius 75 and offset 10, both the disc and the ring get radius 105.
		int volumeRadius = (int) (minRadius + currentOffset * 3);
		drawCenterCircle(canvas, volumeRadius);
		drawRing(canvas, volumeRadius);
		drawPulseRing(canvas);
	}

	public void startAnimation() {
		shrinking = false;
		currentRadius = minRadius;
		showRing = true;

		// The thread is created only once, so later calls just restart the pulse; after stop() the
		// thread is not recreated because the field stays non-null.
		if (growThread == null) {
			growThread = new Thread() {
				@Override
				public void run() {
					while (!stopped) {
						if (shrinking) {
							handler.sendEmptyMessage(MSG_SHRINK);
						} else {
							handler.sendEmptyMessage(MSG_GROW);
						}
						SystemClock.sleep(5);
					}
				}
			};
			growThread.start();
		}
	}

	public void setVolumeLevel(int level) {
		targetOffset = level;
		invalidate();
		// Each call updates only the target, and the first call also starts the thread that posts
		// MSG_VOLUME.
		if (volumeThread == null) {
			volumeThread = new Thread() {
				@Override
				public void run() {
					while (!stopped) {
						if (shrinking) {
							handler.sendEmptyMessage(MSG_SHRINK);
						} else {
							handler.sendEmptyMessage(MSG_VOLUME);
						}
						SystemClock.sleep(5);
					}
				}
			};
			volumeThread.start();
		}
	}

	private void drawRing(Canvas canvas, int volumeRadius) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.rgb(195, 195, 195));
		canvas.drawCircle(screenWidth / 2,
				(screenHeight - bottomMargin), volumeRadius + 1, paint);
	}

	private void drawPulseRing(Canvas canvas) {
		paint.setColor(Color.argb(alpha, 205, 205, 205));
		paint.setStrokeWidth(6);
		canvas.drawCircle(screenWidth / 2,
				(screenHeight - bottomMargin), currentRadius + 1, paint);
		// The trailing inner ring, 20 px behind the pulse, shows only until the first wrap clears
		// showRing, and startAnimation sets it again.
		if (currentRadius > minRadius + 20 && showRing) {
			canvas.drawCircle(screenWidth / 2,
					(screenHeight - bottomMargin), currentRadius - 20,
					paint);
		}
	}

	private void drawCenterCircle(Canvas canvas, int volumeRadius) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(221, 221, 221));
		canvas.drawCircle(screenWidth / 2,
				(screenHeight - bottomMargin), volumeRadius, paint);
	}

	/**
	 * This starts the shrink at once and also switches both threads to posting MSG_SHRINK.
	 */
	public void setOnFinishListener(AnimationFinishListener listener) {
		shrinking = true;
		finishListener = listener;
		handler.sendEmptyMessage(MSG_SHRINK);
	}

	public interface AnimationFinishListener {
		void onAnimationFinished();
	}

	public void stop() {
		stopped = true;
	}

}
