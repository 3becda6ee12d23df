/*
 * Shows the playlist in its own overlay window over the lower half of the screen. setPlaylist
 * copies the audios into a private list; refresh rebuilds the text rows from it and from playing
 * and playingIndex, and the ArrayAdapter shows those rows, so each state setter ends in refresh. A
 * tap on a row passes its position to PlayCallbacks.onItemSelected, and a tap on the mode text
 * asks the controller to cycle the play mode; the shown mode changes only when setPlayMode is
 * called.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.api.PlayCallbacks;

/**
 * The playlist panel of the player: the audios of the list with the playing one marked, and the
 * play order (sequential, repeat one, shuffle); a tap plays that audio.
 */
public class PlaylistFloatWindow extends LinearLayout {

    private WindowManager windowManager;
    private boolean attached;
    private AudioPlayerController controller;
    private PlayCallbacks playCallbacks;
    /**
     * Own list of the playlist, so adding to or removing from the caller's list shows only after
     * setPlaylist runs again.
     */
    private final List<Audio> audios = new ArrayList<>();
    /**
     * Backing list of the adapter, one row per entry of audios in the same order, so a row
     * position is also an index into audios.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView titleView;
    private TextView modeView;
    private int playMode;
    private boolean playing;
    /**
     * -1 marks no row; any value outside 0 to size - 1 also marks none.
     */
    private int playingIndex = -1;

    public PlaylistFloatWindow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setPlayCallbacks(PlayCallbacks playCallbacks) {
        this.playCallbacks = playCallbacks;
    }

    /** Builds the panel and attaches it over the lower half of the screen. */
    public void setup(AudioPlayerController controller, boolean visible) {
        this.controller = controller;
        titleView = new TextView(getContext());
        titleView.setPadding(dp(12), dp(10), dp(12), dp(10));
        titleView.setTextColor(Color.parseColor("#333333"));
        addView(titleView);
        modeView = new TextView(getContext());
        modeView.setPadding(dp(12), 0, dp(12), dp(6));
        modeView.setTextColor(Color.parseColor("#3F9CFA"));
        modeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaylistFloatWindow.this.controller != null) {
                    PlaylistFloatWindow.this.controller.cyclePlayMode();
                }
            }
        });
        addView(modeView);
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (playCallbacks != null) {
                    playCallbacks.onItemSelected(position);
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Half the screen height in pixels, e.g. 1200 on a 2400-pixel display.
        int height = getResources().getDisplayMetrics().heightPixels / 2;
        attach(overlayParams(WindowManager.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        // Attached even when not visible, so show and hide later only toggle visibility.
        setVisibility(visible ? VISIBLE : GONE);
        // Shows the mode held before setup: 0 (sequential) unless setPlayMode ran earlier.
        updateOrderState();
    }

    public void setPlaylist(String title, List<Audio> playlist) {
        if (titleView != null) {
            titleView.setText(title);
        }
        audios.clear();
        // A null playlist leaves the list empty.
        if (playlist != null) {
            audios.addAll(playlist);
        }
        refresh();
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        updateOrderState();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        refresh();
    }

    /** Shows the current play order (0 sequential, 1 repeat one, 2 shuffle). */
    public void updateOrderState() {
        if (modeView != null) {
            // Any mode other than 1 or 2 shows the sequential arrow.
            modeView.setText(playMode == 1 ? "\u21BB 1" : playMode == 2 ? "\u21C4" : "\u2192");
        }
    }

    /** Marks the audio the controller plays now. */
    public void updatePlayingItem() {
        // Takes the index from the controller at call time; with no controller the mark is
        // cleared.
        playingIndex = controller == null ? -1 : controller.getActiveIndexValue();
        refresh();
    }

    public void clearPlayingItem() {
        playingIndex = -1;
        refresh();
    }

    public void refresh() {
        rows.clear();
        for (int i = 0; i < audios.size(); i++) {
            String title = audios.get(i).getTitle() == null ? "" : audios.get(i).getTitle();
            // The marked row gets a play glyph while playing and a pause-bars glyph otherwise,
            // e.g. playingIndex 2 while paused puts the bars before the third title.
            rows.add(i == playingIndex ? (playing ? "\u25B6 " : "\u2016 ") + title : title);
        }
        // The adapter must be told after rows are rebuilt; before setup there is no adapter and
        // only rows changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private WindowManager.LayoutParams overlayParams(int width, int height, int gravity) {
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        params.gravity = gravity;
        return params;
    }

    private void attach(WindowManager.LayoutParams params) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(this, params);
            attached = true;
        } catch (RuntimeException e) {
            // Without the overlay permission the window can't be shown; playback goes on.
            attached = false;
        }
    }

    public void dismiss() {
        // removeView throws for a view the WindowManager does not hold, so the attached flag
        // guards it and a second dismiss does nothing.
        if (attached && windowManager != null) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        // A panel hidden with hide, or whose window failed to attach, counts as not showing.
        return attached && getVisibility() == VISIBLE;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
