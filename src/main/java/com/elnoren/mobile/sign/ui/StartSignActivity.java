/*
 * Runs a portrait camera preview that scans QR codes for class sign-in. onResume builds a
 * CloudManager and opens the camera when the SurfaceView's surface exists, either at once or later
 * from surfaceCreated, then creates a CaptureActivityHandler. onPause stops that handler and
 * closes the driver. A decoded code reaches handleDecodeResult, which resets the inactivity timer
 * and beeps or vibrates. handleDecode then accepts only JSON text that has time and signId, passes
 * it with the user id to SignInfoActivity and finishes; any other text shows a toast and restarts
 * the preview.
 */
package com.elnoren.mobile.sign.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.CaptureActivityHandler;
import com.elnoren.mobile.sign.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import app.base.BaseActivity;
import app.main.study.sign.CloudManager;
import app.main.study.sign.InactivityTimer;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONObject;

public class StartSignActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Extra keys put on the intent that starts SignInfoActivity.
	 */
	public static final String EXTRA_RESULT = "RESULT";
	public static final String EXTRA_USER_ID = "User_Id";

    public CaptureActivityHandler captureHandler;

	/**
	 * True while the preview surface exists: set in surfaceCreated, cleared in surfaceDestroyed,
	 * and checked in onResume.
	 */
	public boolean hasSurface;
	public InactivityTimer inactivityTimer;
	public MediaPlayer mediaPlayer;
	public boolean playBeep;
	public boolean vibrate;

	public String characterSet;
	public CloudManager cameraManager;
	public ViewfinderView viewfinderView;
	public Vector<BarcodeFormat> decodeFormats;
	/**
	 * Vibration length in milliseconds for each successful decode.
	 */
	public static final long VIBRATE_MS = 200L;

	public SurfaceView surfaceView;
	public TextView contentText;

	//用户id
	public String userId;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_startsign);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);

		// Taken from the launching intent and passed on unchanged to SignInfoActivity.
		userId = getIntent().getStringExtra(EXTRA_USER_ID);

		contentText = (TextView) findViewById(R.id.tv_content);
        //设置布局
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        // Example: a 1080x1920 screen gives 960 - 360 = 600, so the bottom margin is 600 - 200 =
        // 400 pixels.
        int margin = heightPixels / 2 - widthPixels / 3;

        layoutParams.setMargins(0, 0, 0, margin - margin / 3);
        contentText.setLayoutParams(layoutParams);

		// Keeps the screen on while the preview is running.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends scanning with RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}

		// Focus and camera keys are consumed so they have no other effect while scanning.
		if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (captureHandler != null) {
			// The handler is stopped and set to null, so initCamera in the next onResume creates a
			// new one.
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		cameraManager.closeDriver();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// A new CloudManager is created on every resume, and the viewfinder is given the same
		// instance.
		cameraManager = new CloudManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, surfaceCreated will not be called again, so the
		// camera is opened here.
		if (hasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在；
			// surfaceCreated()不会调用，因此在这里初始化camera
			initCamera(surfaceHolder);
		} else {
			// 重置callback，等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal turns the beep off. Vibration is always turned on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes sure the camera is opened only once for each surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public void handleDecodeResult(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		handleDecode(result, barcode);
	}

	/**
	 * 初始化Camera.
	 *
	 * @param surfaceHolder 预览的SurfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If the driver fails to open, the method returns without a capture handler, so
			// nothing is decoded.
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
	}

	/**
	 * 处理扫描结果
	 *
	 * @param result  扫描结果
	 * @param barcode 扫描到的图像
	 */
	private void handleDecode(Result result, Bitmap barcode) {
		try {
			String resinfo = result.getText();
			// time and signId are read only to check the code. A missing key or non-JSON text
			// throws, and the catch restarts the preview at once.
			JSONObject json = new JSONObject(resinfo);
			String time = json.getString("time");
			String signId = json.getString("signId");
			Intent intent = new Intent(StartSignActivity.this, SignInfoActivity.class);
			// The raw scanned text is forwarded unchanged under the RESULT key.
			intent.putExtra(EXTRA_RESULT, resinfo);
			intent.putExtra(EXTRA_USER_ID, userId);
			startActivity(intent);
			finish();

		} catch (Exception e) {
			Toast.makeText(StartSignActivity.this, "请扫描正确的二维码", Toast.LENGTH_SHORT).show();
			restartPreviewAfterDelay(0L);
			e.printStackTrace();
		}
	}

	/**
	 * Initialize beep player.
	 */
	private void initBeepSound() {
		// The player is built only once, and only while the beep is enabled.
		if (playBeep && mediaPlayer == null) {
			// Play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = null;
			try {
				file = getAssets().openFd("qrbeep.ogg");
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
			} catch (IOException e) {
				// If the asset cannot be loaded, the player is released and set to null, so
				// playBeepAndVibrate stays silent.
				mediaPlayer.release();
				mediaPlayer = null;
			} finally {
				// The asset descriptor is closed whether or not preparing the player succeeded.
				if (file != null) {
					try {
						file.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	/**
	 * 播放提示音并震动
	 */
	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_MS);
		}
	}

	/**
	 * 播放完成后回到开头
	 */
	public final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds the player so the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	public CloudManager getCameraManager() {
		return cameraManager;
	}

	public void clearViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public void restartPreviewAfterDelay(long delayMS) {
		if (captureHandler != null) {
			// Posts an empty message with what value 8 to captureHandler after delayMS. Nothing is
			// posted when no handler exists.
			captureHandler.sendEmptyMessageDelayed(8, delayMS);
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

}
