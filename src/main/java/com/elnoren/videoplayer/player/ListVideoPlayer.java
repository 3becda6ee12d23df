/*
 * Extends ExtendVideoPlayer with a playlist and a playing position. loadList installs the list and
 * loads the item at the given position. playNext and the collection dialog switch items through
 * playItem, which also starts playback. When the player reports it stopped, onPlayerStopped moves
 * on to the next item and falls back to the parent only at the end of the list; copyParams hands
 * the list and position from one ListVideoPlayer to another.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

import video.ui.adapter.SettingDialog;

/**
 * An ExtendVideoPlayer over a playlist: it plays the item at the playing position, goes on with
 * the next one when an item ends, and the collection button lists the items to pick from.
 */
public class ListVideoPlayer extends ExtendVideoPlayer {

    /**
     * Starts empty rather than null, so playNext and showCollection can read its size before any
     * loadList call.
     */
    public List<VideoItem> playlist = new ArrayList<>();
    public int playingPosition;
    public TextView collectionButton;
    public ImageView playNextButton;
    public SettingDialog collectionDialog;

    public ListVideoPlayer(Context context) {
        super(context);
    }

    public ListVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        collectionButton = findViewById(R.id.collection);
        playNextButton = findViewById(R.id.play_next);
        // Both buttons are looked up in the current layout and may be absent, so listeners are set
        // only when they are found.
        if (collectionButton != null) {
            collectionButton.setOnClickListener(v -> showCollection());
        }
        if (playNextButton != null) {
            playNextButton.setOnClickListener(v -> playNext());
        }
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_list_bottom;
    }

    public void loadList(List<VideoItem> list, boolean cache, int position) {
        // A null list becomes an empty one. A position at or past the end is stored but nothing is
        // loaded, for example position 5 with three items; unlike playItem, this path does not
        // call startPlayLogic.
        playlist = list != null ? list : new ArrayList<VideoItem>();
        cacheWithPlay = cache;
        setPlayingPosition(position);
        if (playingPosition < playlist.size()) {
            VideoItem item = playlist.get(playingPosition);
            playDownloadedItem(item, cache, cachePath, item.getName());
        }
    }

    public void setPlayingPosition(int position) {
        // Negative positions clamp to 0. No upper bound is checked here, so callers compare
        // against playlist.size() themselves.
        playingPosition = Math.max(0, position);
    }

    public void setCollectionButtonVisibility(boolean visible) {
        if (collectionButton != null) {
            collectionButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Plays the item after the current one; false at the end of the list. */
    public boolean playNext() {
        // This is also false for an empty list, since 0 + 1 >= 0. With three items at position 2,
        // 3 >= 3 marks the end of the list.
        if (playingPosition + 1 >= playlist.size()) {
            return false;
        }
        playItem(playingPosition + 1);
        return true;
    }

    private void playItem(int position) {
        setPlayingPosition(position);
        // The position must be a valid index; both callers pass only positions already checked
        // against the list.
        VideoItem item = playlist.get(position);
        playDownloadedItem(item, cacheWithPlay, cachePath, item.getName());
        startPlayLogic();
    }

    @Override
    public void onPlayerStopped() {
        // The parent's stop handling runs only when there is no next item.
        if (!playNext()) {
            super.onPlayerStopped();
        }
    }

    private void showCollection() {
        // The dialog and its listener are made once and reused. The items are set again on each
        // opening, so a reloaded playlist shows up.
        if (collectionDialog == null) {
            collectionDialog = new SettingDialog(getContext(), R.style.settingDialog);
            collectionDialog.setListener(new SettingDialog.SettingListener() {
                @Override
                public void onSpeedSelected(SpeedItem item) {
                    if (item != null) {
                        setSpeed(item.getSpeed(), true);
                    }
                }

                @Override
                public void onClaritySelected(ClarityItem item) {
                    if (item != null) {
                        switchClarity(item);
                    }
                }

                @Override
                public void onVideoSelected(VideoItem item) {
                    // indexOf compares with equals, which VideoItem does not override, so only the
                    // same object taken from the playlist matches; any other item just closes the
                    // dialog.
                    int position = playlist.indexOf(item);
                    if (position >= 0) {
                        playItem(position);
                    }
                    collectionDialog.dismiss();
                }
            });
        }
        collectionDialog.setCollectionItems(playlist);
        if (!collectionDialog.isShowing()) {
            collectionDialog.show();
        }
    }

    @Override
    public void copyParams(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
        super.copyParams(from, to);
        // The target gets the same list object, not a copy, so later changes to the list through
        // either player are seen by both.
        if (from instanceof ListVideoPlayer && to instanceof ListVideoPlayer) {
            ((ListVideoPlayer) to).playlist = ((ListVideoPlayer) from).playlist;
            ((ListVideoPlayer) to).playingPosition = ((ListVideoPlayer) from).playingPosition;
        }
    }
}
