/*
 * Records microphone audio to a timestamped file, can feed speech-recognizer text into a text
 * view, and returns the file path, name and length in seconds as the activity result. Recognizer
 * callbacks and a one-second timer all post to one RecorderHandler, which updates the text, the
 * time display and the HeartBeatShapeView1 animation. Recording starts in onCreate and restarts on
 * a long press of the start button; lifting the finger after that long press stops the recorder
 * and returns the result. stopRecorder removes every pending handler message, which also ends the
 * timer chain.
 */
package com.elnoren.mobile.graphicwork;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.document.ChineseWordInfo;
import com.fanzhou.document.SpeechInfo;
import com.fanzhou.document.WordInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import app.base.BaseActivity;
import app.misavio.AppConstants;
import app.log.Logger;
import app.net.http2.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecorderActivity extends BaseActivity {
	public static final String TAG = RecorderActivity.class.getSimpleName();

	public static final int MSG_VOLUME = 0;
	public static final int MSG_TIMER = 1;
	public static final int MSG_END = 4;
	public static final int MSG_ERROR = 5;
	public static final int MSG_START = 6;
	public static final int MSG_RESULT = 7;

	public MediaRecorder recorder;
	public boolean recording = false;
	public long audioLength = 0;
	public File audioFile;
	public String fileName;

	public HeartBeatShapeView1 heartBeatView;

	public TextView timeView, contentView, hintView;
	public Button startButton, endButton;

	public SpeechRecognizer recognizer;
	public boolean listening;
	public SpeechInfo speechInfo;

	public InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Logger.debug(TAG, "SpeechRecognizer init() code = " + code);
		}
	};

	/**
	 * The handler field is assigned later in field order, but these callbacks read it only when
	 * they run, after construction.
	 */
	public RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			handler.obtainMessage(MSG_VOLUME, volume).sendToTarget();
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			String text = "";
			// For each non-last result, MSG_ERROR raises pendingResults and the MSG_RESULT queued
			// after it lowers it again, so MSG_END can see whether text is still in the queue.
			if (!isLast) {
				handler.sendEmptyMessage(MSG_ERROR);
				// 解析
				speechInfo = parseSpeechResult(result.getResultString());
				if(speechInfo != null) {
                    List<WordInfo> wordInfos = speechInfo.getWords();
					for(WordInfo wordInfo : wordInfos) {
						List<ChineseWordInfo> chineseInfos = wordInfo.getChineseWordInfos();
						for(ChineseWordInfo chineseWordInfo : chineseInfos) {
							// Every candidate word in each segment is appended, so a segment with
							// several alternatives contributes all of them.
							text += chineseWordInfo.getWord();
							Logger.debug(TAG, "onResult " + chineseWordInfo.getWord()
									+ ", " + chineseWordInfo.getScore());
						}
					}
				}
				// The text is empty when the parsed result holds no words.
				handler.obtainMessage(MSG_RESULT, text).sendToTarget();
			} else {
				// 最后一个结果，结束
				handler.sendEmptyMessage(MSG_END);
			}
			Logger.info(TAG, "onResult " + result.getResultString() + ", "
					+ "isLast " + isLast);
		}

		@Override
		public void onError(SpeechError error) {
			Logger.info(TAG, "onError " + error.getPlainDescription(true));
			handler.sendEmptyMessage(MSG_END);
			// With listening false, loud volume no longer sets the recognizing hint.
			listening = false;
		}

		@Override
		public void onEndOfSpeech() {
			// 结束说话(检测到静默)
			Logger.info(TAG, "onEndOfSpeech");
			handler.sendEmptyMessage(MSG_END);
			listening = false;
		}

		@Override
		public void onBeginOfSpeech() {
			// 开始说话
			Logger.info(TAG, "onBeginOfSpeech");
			handler.sendEmptyMessage(MSG_START);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		/**
		 * 解析 json 串
		 */
		private SpeechInfo parseSpeechResult(String resultString) {
			// The SpeechInfo is created before any parsing, so a JSONException still returns a
			// partly filled object rather than null.
			SpeechInfo speechInfo = null;
			try {
				speechInfo = new SpeechInfo();
				JSONObject obj = new JSONObject(resultString);
				speechInfo.setNumberOfSententce(obj.optInt("sn"));
				speechInfo.setLastSententce(obj.optBoolean("ls"));
				speechInfo.setBegin(obj.optInt("bg"));
				speechInfo.setEnd(obj.optInt("end"));
				JSONArray wsArray = obj.optJSONArray("ws");
				for(int i = 0; i < wsArray.length(); i++) {
					JSONObject wsObject = (JSONObject) wsArray.opt(i);
					WordInfo wordInfo = new WordInfo();
					wordInfo.setBegin(wsObject.optInt("bg"));
					JSONArray cwArray = wsObject.optJSONArray("cw");
					for(int j = 0; j < cwArray.length(); j++) {
						ChineseWordInfo chineseWordInfo = new ChineseWordInfo();
						JSONObject cwObject = (JSONObject) cwArray.opt(j);
						chineseWordInfo.setWord(cwObject.optString("w"));
						chineseWordInfo.setScore(cwObject.optInt("sc"));
						wordInfo.addChineseWordInfos(chineseWordInfo);
					}
					speechInfo.addWords(wordInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return speechInfo;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);
		initViews();
		initAudioFile();
		// The recognizer is created only when this field is still null.
		if (recognizer == null) {
			SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
			recognizer = SpeechRecognizer.createRecognizer(this, initListener);
		}
		// Recording begins as soon as the screen opens, before any press.
		startRecorder();
	}

	private void initAudioFile() {
		// The current time in milliseconds names the file, and any existing file at that path is
		// deleted below.
		fileName = String.valueOf(System.currentTimeMillis());
		audioFile = new File(AppConstants.baseDir, File.separator
				+ "audio_temp" + File.separator + fileName + ".mp3");
		if (!audioFile.getParentFile().exists()) {
			audioFile.getParentFile().mkdirs();
		}
		if (audioFile.exists()) {
			audioFile.delete();
		}
	}

	private void initViews() {
		startButton = (Button) findViewById(R.id.btnStartSpeech);
		endButton = (Button) findViewById(R.id.btnEndSpeech);
		timeView = (TextView) findViewById(R.id.time_count);
		heartBeatView = (HeartBeatShapeView1) findViewById(R.id.myHeartBeatShapeView);
		contentView = (TextView) findViewById(R.id.tvContent);
		hintView = (TextView) findViewById(R.id.tv_down_speak);

		setListeners();
	}

	/**
	 * Starts the timer and sets parameters first, then starts the recognizer 100 ms later through
	 * the button's message queue.
	 */
	private void startListening2(View btnSpeak) {
		scheduleTimer();
		listening = true;
		Logger.info(TAG, "startListening");
		setRecognizerParams();
		btnSpeak.postDelayed(new Runnable() {
			@Override
			public void run() {
				recognizer.startListening(recognizerListener);
			}
		}, 100);
	}

	/**
	 * audioLength holds the timer's whole seconds, and the info is passed as a Serializable under
	 * "recorder" inside the "args" bundle.
	 */
	private void returnResult() {
		UploadRecorderInfo recordInfo = new UploadRecorderInfo();
		recordInfo.setAudioPath(audioFile.getAbsolutePath());
		recordInfo.setAudioName(audioFile.getName());
		recordInfo.setAudioLegth(audioLength);

		Intent intent = new Intent();
		Bundle args = new Bundle();
		args.putSerializable("recorder", recordInfo);

		intent.putExtra("args", args);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void setListeners() {
		startButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// This flag lets the touch listener act only on an ACTION_UP that follows a long
				// press.
				recording = true;
				hintView.setVisibility(View.GONE);
				// startRecorder resets the recorder and writes to the same audioFile, so audio
				// recorded since onCreate is replaced.
				startRecorder();
				scheduleTimer();
				heartBeatView.startAnimation();
				return true;
			}
		});

		startButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (recording && event.getAction() == MotionEvent.ACTION_UP) {
					stopRecorder();
					returnResult();
					recording = false;
				}
				// Returning false leaves the touch to the button, so long-click detection still
				// works.
				return false;
			}
		});

		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This button stops recording and triggers the shrink but returns no result.
				stopRecorder();
			}
		});
	}

	private void startRecorder() {
		timeView.setVisibility(View.VISIBLE);
		elapsedSeconds = 0;
		audioLength = 0;
		if (recorder == null) {
			recorder = new MediaRecorder();
		}

		try {
			// reset brings a reused recorder back to its initial state so it can be configured
			// again.
			recorder.reset();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioChannels(1);
			// The output is an MPEG-4 container with mono AMR narrowband audio at 12200 bps and
			// 8000 Hz, written to audioFile.
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioEncodingBitRate(12200);
			recorder.setAudioSamplingRate(8000);
			recorder.setOutputFile(audioFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
			// After a failure the field is null, so stopRecorder skips stop() and release().
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecorder() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			// The empty listener still switches the view to shrinking, so the shapes collapse and
			// nothing else happens when they finish.
			heartBeatView.setOnFinishListener(new HeartBeatShapeView1.AnimationFinishListener() {
				@Override
				public void onAnimationFinished() {

				}
			});
		}
		// Clears the pending timer and recognizer messages so no timer ticks or results arrive
		// after recording stops, also when prepare failed and the recorder was released.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 设置听写参数
	 */
	public void setRecognizerParams() {
		recognizer.setParameter("params", null);
		// 设置语言 zh_cn
		recognizer.setParameter("language", "zh_cn");
		// 设置语言区域 普通话
		recognizer.setParameter("accent", "mandarin");
		// 设置最长前端点
		recognizer.setParameter("vad_bos", "4000");
		// 设置最长后端点
		recognizer.setParameter("vad_eos", "1000");
		// 音频保存
		recognizer.setParameter("asr_ptt", "1");
		recognizer.setParameter("audio_format", "wav");
		// The recognizer is pointed at the same path the MediaRecorder writes to.
		recognizer.setParameter("asr_audio_path",
				audioFile.getAbsolutePath());
	}

	/**
	 * Each MSG_TIMER reschedules itself, so the tick repeats every second until stopRecorder
	 * removes it.
	 */
	public void scheduleTimer() {
		handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
	}

	public long elapsedSeconds = 0;

	/**
	 * An inner handler that reads and updates the activity's views and fields; it runs on the
	 * thread it was created on.
	 */
	public class RecorderHandler extends Handler {
		public static final int MSG_IDLE = 2;
		public boolean hasRecognized;
		public int loudCount = 0;
		public int pendingResults = 0;

		@Override
		public void handleMessage(Message msg) {
			// The current text is read before the switch, so every case sees the view as it was
			// before this message.
			String result = contentView.getText().toString();
			switch (msg.what) {
			case MSG_VOLUME:
				int volume = (Integer) msg.obj;
				// Volumes above 10 count as loud, and once more than 5 have been counted while
				// listening with empty text, the recognizing hint appears.
				if (volume > 10) {
					loudCount++;
				}
				if (loudCount > 5 && listening
						&& (result == null || result.equals(""))) {
					contentView.setHint("正在识别...");
				}
				heartBeatView.setVolumeLevel(volume);
				break;
			case MSG_TIMER:
				// The third tick sets both elapsedSeconds and audioLength to 3, and startRecorder
				// sets both back to 0.
				audioLength = ++elapsedSeconds;
				timeView.setText(FileUtils2.formatDuration(audioLength));
				scheduleTimer();
				break;
			case MSG_ERROR:
				pendingResults++;
				break;
			case MSG_RESULT:
				String text = (String) msg.obj;
				if (text != null && !text.equals("")) {
					hasRecognized = true;
				}
				// New text is appended to what the view already shows.
				contentView.setText(result + text);
				pendingResults--;
				break;
			case MSG_START:
				// The counters and hint are reset only while no text has been shown, so a later
				// utterance keeps earlier results.
				if (result == null || result.equals("")) {
					hasRecognized = false;
					loudCount = 0;
					contentView.setHint("请开始讲话");
				}
				heartBeatView.startAnimation();
				break;
			case MSG_END:
				// With no text and nothing pending the result is returned at once; in every case
				// the view then shrinks, and when the shrink ends the screen finishes only if text
				// is present.
				if (!hasRecognized && pendingResults == 0) {
					contentView.setHint("未识别出您的语音。");
					returnResult();
				}

				heartBeatView.setOnFinishListener(new HeartBeatShapeView1.AnimationFinishListener() {
					@Override
					public void onAnimationFinished() {
						String text = contentView.getText().toString();
						if (text != null && !text.equals("")) {
							finish();
						}
					}
				});
				break;
			}
			super.handleMessage(msg);
		}
	}

	public Handler handler = new RecorderHandler();

	@Override
	public void onDestroy() {
		// Stopping here also clears all pending handler messages, so no timer tick or result runs
		// after the activity is destroyed.
		stopRecorder();
		super.onDestroy();
	}
}
