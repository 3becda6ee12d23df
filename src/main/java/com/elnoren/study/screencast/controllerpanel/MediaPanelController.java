package com.elnoren.study.screencast.controllerpanel;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.study.screencast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import screencast.control.MediaUrlCallback;
import screencast.control.MediaUrlLoader;
import screencast.control.PanelStatusListener;
import screencast.control.PlaylistAdapter;
import screencast.control.ScreenCastSocketSync;

/**
 * The floating remote-control panel of media cast to the classroom screen: the screen plays, the
 * panel starts an item (its URL looked up through the MediaUrlLoader when the item has none),
 * toggles play/pause, drags and closes through ScreenCastSocketSync, and shows the progress the
 * screen reports. Panel states for PanelStatusListener: 1 shown, 2 hidden, 3 closed.
 */
public class MediaPanelController {
    public static final int STATUS_SHOWN = 1;
    public static final int STATUS_HIDDEN = 2;
    public static final int STATUS_CLOSED = 3;

    private static MediaPanelController instance;

    private Context context;
    private int mode;
    private WindowManager windowManager;
    private View panelView;
    private TextView titleView;
    private TextView timeView;
    private Button playButton;
    private SeekBar seekBar;
    private PlaylistAdapter adapter;
    private boolean showing;
    private boolean playing;
    private boolean tracking;

    private MediaUrlLoader mediaUrlLoader;
    private PanelStatusListener panelStatusListener;
    private long listTime;
    private String listTitle;
    private final List<MediaData> mediaList = new ArrayList<>();
    private int pendingIndex;
    private int playingIndex = -1;
    private int duration;

    public static synchronized MediaPanelController getInstance() {
        if (instance == null) {
            instance = new MediaPanelController();
        }
        return instance;
    }

    public void init(Context context, int mode) {
        this.context = context.getApplicationContext();
        this.mode = mode;
    }

    public void setMediaUrlLoader(MediaUrlLoader loader) {
        this.mediaUrlLoader = loader;
    }

    public void setPanelStatusListener(PanelStatusListener listener) {
        this.panelStatusListener = listener;
    }

    /**
     * time stamps the list; results of URL lookups for another stamp are ignored.
     */
    public void setMediaList(long time, String title, List<MediaData> list, int index) {
        this.listTime = time;
        this.listTitle = title;
        this.mediaList.clear();
        if (list != null) {
            this.mediaList.addAll(list);
        }
        this.pendingIndex = index;
        this.playingIndex = -1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public List<MediaData> getMediaList() {
        return mediaList;
    }

    /**
     * The socket is up: a panel waiting for it is shown now.
     */
    public void onConnected() {
        if (!showing) {
            show(pendingIndex);
        }
    }

    public void show(int index) {
        if (context == null) {
            return;
        }
        if (!showing) {
            attachView();
            showing = true;
            notifyStatus(STATUS_SHOWN);
        }
        play(index);
    }

    public void hide() {
        if (showing) {
            detachView();
            showing = false;
            notifyStatus(STATUS_HIDDEN);
        }
    }

    /**
     * The screen reached the end of the item: the next one of the list starts, the last one stops.
     */
    public void stop() {
        playing = false;
        if (playingIndex >= 0 && playingIndex + 1 < mediaList.size()) {
            play(playingIndex + 1);
        } else {
            refresh();
        }
    }

    /**
     * Progress reported by the screen, both in milliseconds.
     */
    public void updateProgress(int time, int duration) {
        this.duration = duration;
        if (seekBar != null && !tracking) {
            seekBar.setMax(Math.max(duration, 0));
            seekBar.setProgress(Math.max(0, Math.min(time, duration)));
        }
        if (timeView != null) {
            timeView.setText(formatTime(time) + "/" + formatTime(duration));
        }
    }

    public void play(final int index) {
        if (index < 0 || index >= mediaList.size()) {
            return;
        }
        playingIndex = index;
        pendingIndex = index;
        final MediaData media = mediaList.get(index);
        if (titleView != null) {
            titleView.setText(media.getTitle() != null ? media.getTitle() : listTitle);
        }
        if (media.getMediaPath() != null && media.getMediaPath().length() > 0) {
            startOnScreen(media.getMediaPath());
            return;
        }
        if (mediaUrlLoader != null) {
            final long time = listTime;
            mediaUrlLoader.loadMediaUrl(time, index, new MediaUrlCallback() {
                @Override
                public void onMediaFailed(long requestTime, int requestIndex, Exception exc, String errorMsg) {
                    if (requestTime == listTime && requestIndex == playingIndex) {
                        playing = false;
                        if (titleView != null && errorMsg != null) {
                            titleView.setText(errorMsg);
                        }
                        refresh();
                    }
                }

                @Override
                public void onMediaReady(long requestTime, int requestIndex) {
                }

                @Override
                public void onMediaReadyWithExt(long requestTime, int requestIndex, MediaExtField ext) {
                    if (requestTime == listTime && requestIndex == playingIndex && ext != null) {
                        startOnScreen(ext.getUrl());
                    }
                }
            });
        }
    }

    public void togglePlayPause() {
        playing = !playing;
        ScreenCastSocketSync.getInstance().togglePlayPause();
        refresh();
    }

    public void seekTo(long timeMs) {
        ScreenCastSocketSync.getInstance().drag(timeMs);
    }

    /**
     * Closes the cast of the media on the screen and the panel.
     */
    public void close() {
        ScreenCastSocketSync.getInstance().close();
        playing = false;
        if (showing) {
            detachView();
            showing = false;
        }
        notifyStatus(STATUS_CLOSED);
    }

    private void startOnScreen(String url) {
        ScreenCastSocketSync.getInstance().start(url);
        playing = true;
        refresh();
    }

    private void notifyStatus(int status) {
        if (panelStatusListener != null) {
            panelStatusListener.onPanelStatus(status);
        }
    }

    private void refresh() {
        if (playButton != null) {
            playButton.setText(playing ? R.string.study_screencast_pause : R.string.study_screencast_play);
        }
        if (adapter != null) {
            adapter.setAudioPlaying(playing);
            adapter.notifyDataSetChanged();
        }
    }

    private void attachView() {
        panelView = LayoutInflater.from(context).inflate(R.layout.study_screencast_media_panel, null);
        titleView = panelView.findViewById(R.id.tv_panel_title);
        timeView = panelView.findViewById(R.id.tv_panel_time);
        playButton = panelView.findViewById(R.id.btn_panel_play);
        seekBar = panelView.findViewById(R.id.sb_panel_progress);
        RecyclerView playlist = panelView.findViewById(R.id.rv_panel_playlist);
        adapter = new PlaylistAdapter(context, mediaList);
        adapter.setItemListener(new PlaylistAdapter.PlaylistItemListener() {
            @Override
            public MediaData getPlayingMedia() {
                return playingIndex >= 0 && playingIndex < mediaList.size() ? mediaList.get(playingIndex) : null;
            }

            @Override
            public int getPlayingPosition() {
                return playingIndex;
            }

            @Override
            public void onItemClick(MediaData media, int position) {
                play(position);
            }
        });
        playlist.setLayoutManager(new LinearLayoutManager(context));
        playlist.setAdapter(adapter);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        panelView.findViewById(R.id.btn_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                seekTo(bar.getProgress());
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(panelView, params);
        refresh();
    }

    private void detachView() {
        if (windowManager != null && panelView != null) {
            windowManager.removeView(panelView);
        }
        panelView = null;
        titleView = null;
        timeView = null;
        playButton = null;
        seekBar = null;
        adapter = null;
    }

    static String formatTime(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
