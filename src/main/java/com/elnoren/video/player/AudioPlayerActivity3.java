/*
 * Runs an audio player screen that binds to AudioPlayerService and mirrors its state in a seek
 * bar, time labels and a paged episode grid. onCreate reads the AudioChannelInfo extra and starts
 * the service, and onStart binds to it. onServiceConnected then either takes over playback the
 * service already has for the same series id, or points the service at this series, before it
 * builds the grid. After that, service callbacks drive the views, and grid scrolling asks the
 * service for the next or previous page. Back or the back button returns the loaded episode count
 * and the dxid as the result.
 */
package com.elnoren.video.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;
import com.fanzhou.R;

import app.base.BaseActivity;
import app.lifecycle.AppManager;
import app.log.Logger;
import app.common.media.audio.FileCleaner;
import app.common.media.audio.ScheduleDao;
import app.storage.CacheDirs;
import app.common.media.util.CloudManager;

import java.util.List;

/**
 * The activity is its own ServiceConnection and listener for both service callbacks, so
 * playerBinder is null until onServiceConnected runs.
 */
public class AudioPlayerActivity3 extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, ServiceConnection, AudioPlayerService.PlaybackListener, AudioPlayerService.ProgressListener {
	
	public TextView nameText;
	public GridView episodeGrid;
	public ImageButton playPauseButton;
	public TextView totalTimeText;
	public TextView currentTimeText;
	public SeekBar seekBar;
	public ProgressBar loadingBar;
	public RelativeLayout nextLayout;
	public RelativeLayout previousLayout;
	public ImageButton catalogButton;
	public ImageButton screenButton;
	
	public View screenPlayView; // 中心播放按钮
	public View episodeListView;
	public ImageView loadingImage;
	public Button backButton;
	
	/**
	 * Both times are mm:ss strings; totalTime stays "00:00" while the duration is unknown, which
	 * stops findEpisode from updating the labels.
	 */
	public String currentTime;
	public String totalTime;
	
	public String seriesDxid;
	/**
	 * Holds the series name plus a trailing space; findTime appends the episode text, shows it,
	 * then cuts the label back to that base.
	 */
	public StringBuilder episodeLabel;
	public AudioChannelInfo audioInfo;
	
	public AudioPlayerService.PlaybackBinder playerBinder;
	public ScheduleDao playRecord;
	public List<SSVideoPlayListBean> episodeList;
	public FileCleaner episodeAdapter;
	
	/**
	 * Saved when scrolling goes idle, and read by onEpisodeListUpdated to place the grid after a
	 * previous page loads.
	 */
	public int firstVisiblePosition;
	public int firstVisibleTop;
	
	public GestureDetector gestureDetector;
	public boolean previousRequested = false; // 是否允许请求上一页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player3);
		
		initViews();
		
		// If the extra is missing, seriesDxid stays null and the series-id match in
		// onServiceConnected fails, so the reset branch runs.
		audioInfo = (AudioChannelInfo)getIntent().getSerializableExtra("audioInfo");
		if (audioInfo != null) {
			seriesDxid = audioInfo.getDxid();
			Logger.info("wsg", "dxid = " + seriesDxid);
		}
		
		playPauseButton.setOnClickListener(this);
		catalogButton.setOnClickListener(this);
		screenButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener());
		
		// The controls start disabled and the spinner starts visible until onDurationReady reports
		// a duration.
		resetProgressView();
		// The record is handed to the service only when a different series is loaded.
		playRecord = new ScheduleDao(seriesDxid);
		initGestures();
		
		// 启动播放Service
		startService(new Intent(this, AudioPlayerService.class));
		// 注册服务
		AppManager.getInstance().registerService(AudioPlayerService.class);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The bind flags are 0, so binding does not create the service; it relies on the
		// startService call in onCreate.
		bindService(new Intent(this, AudioPlayerService.class), this, 0);
	}
	
	@Override
	public void onStop() {
		unbindService(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// The service is released and stopped only when nothing is playing, so playback that is
		// running goes on after the screen closes.
		if (playerBinder != null && !playerBinder.isPlaying()) {
			playerBinder.release(); // 释放Service中的播放资源
			stopService(new Intent(this, AudioPlayerService.class));
		}
		super.onDestroy();
	}
	
	/**
	 * Converts milliseconds to mm:ss, e.g. 125000 gives minute 2 and second (125000-120000)/1000 =
	 * 5, so "02:05"; minutes are not capped, so 3725000 gives "62:05".
	 */
	private String formatTime(int time) {
		int minute = time / 1000 / 60;
		int second = (time - minute * 60 * 1000) / 1000;
		return String.format("%02d:%02d", minute, second);
	}
	
	/**
	 * Always stores currentTime, but writes the labels only once totalTime holds a real duration.
	 */
	private void findEpisode(int time) {
		this.currentTime = formatTime(time);
		
		if (currentTime != null && totalTime != null && !totalTime.equals("00:00")) {
			currentTimeText.setText(currentTime);
			totalTimeText.setText(totalTime);
		}
	}
	
	/**
	 * Ignores non-positive indexes and episode numbers. For name "Book" and episode 3 the label
	 * becomes "Book 第3集". indexOf(" 第") finds 4, and substring(0,4) plus " " restores "Book ". The
	 * first " 第" is used, so a name containing one is cut there.
	 */
	private void findTime(int index) {
		if (index <= 0) return;
		
		int importIndex = playerBinder.getEpisodeNumber(index);
		if (importIndex <= 0) return;
		
		episodeLabel.append(String.format("第%d集", importIndex));
		nameText.setText(episodeLabel);
		
		// 用于获取当前集数后面字符串的位置
		int lastFirst = episodeLabel.indexOf(" 第");
		episodeLabel = new StringBuilder(episodeLabel.substring(0, lastFirst) + " ");
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		nameText = (TextView) findViewById(R.id.video_tv_video_name);
		episodeGrid = (GridView) findViewById(R.id.gvConten);
		playPauseButton = (ImageButton) findViewById(R.id.video_ib_play_pause);
		totalTimeText = (TextView) findViewById(R.id.video_tv_total_time);
		currentTimeText = (TextView) findViewById(R.id.video_tv_current_time);
		seekBar = (SeekBar) findViewById(R.id.video_sb_process_play);
		loadingBar = (ProgressBar) findViewById(R.id.video_pb_wait);
		findViewById(R.id.video_pb_wait_left).setVisibility(View.GONE);
		nextLayout = (RelativeLayout) findViewById(R.id.rlWaitNext);
		previousLayout = (RelativeLayout) findViewById(R.id.rlWaitPrevious);
		catalogButton = (ImageButton) findViewById(R.id.video_list_btn);
		// The catalog button stays disabled until onCatalogReady.
		catalogButton.setEnabled(false);
		screenButton = (ImageButton) findViewById(R.id.iv_screen_paly);
		
		screenPlayView = findViewById(R.id.video_screen_paly);
		episodeListView = findViewById(R.id.video_list_view);
		loadingImage = (ImageView) findViewById(R.id.video_iv_wait);
		loadingImage.setImageResource(R.drawable.audio_view_loading);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
	}

	/**
	 * Stops the service's current playback before another episode is selected.
	 */
	private void releasePlayer() {
		playerBinder.stop();
	}
	
	/**
	 * Setting totalTime back to "00:00" makes findEpisode skip label updates until the next
	 * onDurationReady.
	 */
	private void resetProgressView() {
		totalTime = "00:00";
		currentTimeText.setText("00:00");
		totalTimeText.setText("00:00");
		seekBar.setProgress(0);
		seekBar.setEnabled(false);
		playPauseButton.setBackgroundResource(R.drawable.video_view_play);
		playPauseButton.setEnabled(false);
		loadingBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 返回结果并关闭页面
	 */
	private void gotoResult() {
		// The episode value is the size of the list loaded so far, not the index being played.
		Intent intent = new Intent();
		intent.putExtra("episode", episodeList.size());
		intent.putExtra("uuid", audioInfo.getDxid());
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	private void initGestures() {
		// The CloudManager callback sets previousRequested, which onScroll needs before it loads
		// an earlier page; both grid touches and activity touches feed this detector.
		gestureDetector = new GestureDetector(this, new CloudManager(this) { // 手势触发后允许加载上一页
			@Override
			public void onGesture() {
				previousRequested = true;
			}
		});
		episodeGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returns false so the grid still gets the event and keeps scrolling.
				return false;
			}
		});
	}
	
	/**
	 * 初始化Grid
	 */
	public void initEpisodeList() {
		// The adapter works on the binder's list, so service-side changes appear after
		// notifyDataSetChanged.
		episodeList = playerBinder.getPlayList();
		episodeAdapter = new FileCleaner(this, episodeList);
		episodeAdapter.setOnEpisodeSelectListener(new FileCleaner.OnEpisodeSelectListener() {
			@Override
			public boolean onEpisodeSelected(int position) {
				// Choosing the episode already playing changes nothing and returns false. Any
				// other choice resets the views, stops playback, selects the new position and
				// relabels.
				if (position != playerBinder.getCurrentIndex()) {
					resetProgressView();
					releasePlayer();
					playerBinder.selectEpisode(position);
					findTime(playerBinder.getCurrentEpisode());
					return true;
				}
				return false;
			}
		});
		
		episodeGrid.setAdapter(episodeAdapter);
		episodeGrid.setOnScrollListener(this);
	}
	
	@Override
	public void onProgress(int milliseconds) {
		// The seek bar max is set in milliseconds in onDurationReady, so progress is in
		// milliseconds too.
		seekBar.setProgress(milliseconds);
		findEpisode(milliseconds);
	}

	@Override
	public void onDurationReady(int milliseconds) {
		seekBar.setMax(milliseconds);
		String totalTime = formatTime(milliseconds);
		if (totalTime != null) {
			this.totalTime = totalTime;
		}
		
		// Controls become usable here, after they were disabled by resetProgressView.
		loadingBar.setVisibility(View.GONE);
		playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
		playPauseButton.setEnabled(true);
		seekBar.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// The first back closes an open episode list; only a back with the list hidden leaves the
		// screen.
		int episodeListVisibility = episodeListView.getVisibility();
		if (episodeListVisibility == View.VISIBLE) {
			episodeListView.setVisibility(View.GONE);
			catalogButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
		} else {
			gotoResult();
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.video_ib_play_pause) {
			// Which way this toggles depends on the service's playing state, not on the button
			// image; the centre play view is shown while paused.
			if (playerBinder.isPlaying()) { // 点击了暂停按钮
				screenPlayView.setVisibility(View.VISIBLE);
				playPauseButton.setBackgroundResource(R.drawable.video_view_play);
				playerBinder.pause();
			} else { // 点击了播放按钮
				screenPlayView.setVisibility(View.GONE);
				playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
				playerBinder.play();
			}
		} else if (id == R.id.iv_screen_paly) {
			screenPlayView.setVisibility(View.GONE);
			playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
			playerBinder.play();
		} else if (id == R.id.video_list_btn) {
			if (episodeListView.getVisibility() == View.GONE) {
				episodeListView.setVisibility(View.VISIBLE);
				catalogButton.setBackgroundResource(R.drawable.video_menu_catalog_sel);
				// Posted so setSelection runs after the newly visible grid is laid out.
				episodeGrid.post(new Runnable() {
					@Override
					public void run() {
						episodeGrid.setSelection(playerBinder.getCurrentIndex());
					}
				});
			} else {
				episodeListView.setVisibility(View.GONE);
				catalogButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
			}
		} else if (id == R.id.btnBack) {
			gotoResult();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				if (playerBinder != null && !playerBinder.isLoadingList() && playerBinder.hasNextPage()) {
					nextLayout.setVisibility(View.VISIBLE);
					if (this.playerBinder != null) {
						this.playerBinder.loadNextPage();
					}
				}
			}
			// Reaching the top is not enough. previousRequested must also be set by a gesture, and
			// it is cleared here so one gesture loads at most one earlier page. This keeps the
			// grid from loading when it opens at position 0.
			if (firstVisibleItem == 0) {
				if (playerBinder != null && !playerBinder.isLoadingList() && playerBinder.hasPreviousPage() && previousRequested) {
					previousRequested = false;
					previousLayout.setVisibility(View.VISIBLE);
					if (this.playerBinder != null) {
						this.playerBinder.loadPreviousPage();
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// State 0 is the idle scroll state; the top offset of the first child is saved along with
		// its position.
		if (scrollState == 0) {
			firstVisiblePosition = episodeGrid.getFirstVisiblePosition();
			View childAt = episodeGrid.getChildAt(0);
			firstVisibleTop = childAt != null ? childAt.getTop() : 0;
			Logger.info("wsg", "position = " + firstVisiblePosition + " , top== " + firstVisibleTop);
		}
	}

	// Activity接管Service播放
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The label base is built before either branch so that findTime can append to it.
		playerBinder = (AudioPlayerService.PlaybackBinder) service;
		if (playerBinder != null) {
			playerBinder.setPlaybackListener(this);
			playerBinder.setProgressListener(this);
			playerBinder.setDisplay(null);
			playerBinder.setAudioInfo(audioInfo);
			
			episodeLabel = new StringBuilder(audioInfo.getName() + " ");
			if (playerBinder.getEpisodeNumber(playerBinder.getCurrentEpisode()) > 0) {
				findTime(playerBinder.getCurrentEpisode());
			} else {
				nameText.setText(episodeLabel); // 显示专辑名称
			}
			Logger.verbose("audio", "mBinder.getSeriesId() = " + playerBinder.getSeriesId());
			// With the same series, the service's current playback is taken over. If it is
			// playing, onDurationReady is called directly to enable the controls, since no new
			// duration callback may come.
			if (playerBinder.getSeriesId() != null && seriesDxid != null && playerBinder.getSeriesId().equals(seriesDxid)) {
				Logger.verbose("audio", "播放该集。。。");
				if (playerBinder.isPlaying()) { // Service正在播放，接管Service播放
					onDurationReady(playerBinder.getDuration());
					playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
				}
				onCatalogReady();
			} else { // 播放另一系列
				// 停止Service播放并重置
				if (playerBinder.getSeriesId() != null) {
					playerBinder.pause();
				}
				playerBinder.setPlayRecord(playRecord);
				playerBinder.setSeriesId(seriesDxid);
				playerBinder.loadSeries();
				findTime(playerBinder.getCurrentEpisode());
				resetProgressView();
			}
			// Both branches end by building the grid and highlighting and scrolling to the
			// service's current index.
			initEpisodeList();
			episodeAdapter.setSelectedIndex(playerBinder.getCurrentIndex());
			episodeAdapter.notifyDataSetChanged();
			episodeGrid.smoothScrollToPosition(playerBinder.getCurrentIndex());
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Detaches the listeners so the service stops calling into this activity.
		if (playerBinder != null) {
			playerBinder.setPlaybackListener(null);
			playerBinder.setProgressListener(null);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the grid reach the same detector, so they can also allow a previous-page
		// load.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onCatalogReady() {
		catalogButton.setEnabled(true);
		catalogButton.setBackgroundResource(R.drawable.video_menu_catalog_nor);
		findTime(playerBinder.getCurrentEpisode());
	}

	@Override
	public void onPlaybackReset() {
		resetProgressView();
	}

	@Override
	public void onLoadingStarted() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFinished() {
		playPauseButton.setEnabled(true);
		playPauseButton.setBackgroundResource(R.drawable.video_view_play);
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onPlayCompleted() {
		
	}

	@Override
	public void onPlaybackPaused() {
		
	}

	@Override
	public void onPlaybackResumed() {
		playPauseButton.setBackgroundResource(R.drawable.video_view_pause);
	}

	@Override
	public void onPlaylistRefresh() {
		episodeAdapter.setSelectedIndex(playerBinder.getCurrentIndex());
		episodeAdapter.notifyDataSetChanged();
		episodeGrid.smoothScrollToPosition(playerBinder.getCurrentIndex());
	}

	@Override
	public void onEpisodeChanged(int episode) {
		Intent intentBroast = new Intent(CacheDirs.ACTION_AUDIO_EPISODE);
		intentBroast.putExtra("seriesId", playerBinder.getSeriesId());
		intentBroast.putExtra("seriesName", audioInfo.getName());
		intentBroast.putExtra("audioId", audioInfo.getDxid());
		intentBroast.putExtra("episode", episode);
		AudioPlayerActivity3.this.sendBroadcast(intentBroast);
	}

	@Override
	public void onEpisodeAdvanced() {
		resetProgressView();
		// The label uses the episode after getCurrentEpisode, and the progress views reset to wait
		// for its duration.
		findTime(playerBinder.getCurrentEpisode() + 1);
	}

	@Override
	public void onNextLoaded() {
		nextLayout.setVisibility(View.GONE);
		episodeAdapter.setSelectedIndex(playerBinder.getCurrentIndex());
		episodeAdapter.notifyDataSetChanged();
		findTime(playerBinder.getCurrentEpisode());
		// The grid scrolls to the current episode only when no further list load is pending.
		if (!playerBinder.isLoadingList()) {
			episodeGrid.smoothScrollToPosition(playerBinder.getCurrentIndex());
		}
	}

	@Override
	public void onEpisodeListUpdated() {
		// Runs after an earlier page is loaded and hides its indicator.
		previousLayout.setVisibility(View.GONE);
		episodeAdapter.setSelectedIndex(playerBinder.getCurrentIndex());
		episodeAdapter.notifyDataSetChanged();
		findTime(playerBinder.getCurrentEpisode());
		episodeGrid.post(new Runnable() {
			@Override
			public void run() {
				// The selection moves to the saved position plus 50. If the saved top offset was
				// -50 or less, the position first moves 2 further; e.g. position 3 with top -60
				// selects 55.
				if (firstVisibleTop <= -50) {
					firstVisiblePosition += 2;
				}
				episodeGrid.setSelection(firstVisiblePosition + 50);
			}
		});
	}
	
	/**
	 * 进度条滑动监听
	 */
	public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Drags and service updates both refresh the time labels; fromUser is not checked.
			findEpisode(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (playerBinder != null) {
				// startSeeking is called when a drag begins, and seekTo with the millisecond
				// progress when it ends.
				playerBinder.startSeeking();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (playerBinder != null) {
				// 执行seek操作
				playerBinder.seekTo(seekBar.getProgress());
			}
		}
	}
}
