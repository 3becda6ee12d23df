package com.elnoren.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.video.manager.IjkVideoManager;

@RunWith(RobolectricTestRunner.class)
public class SsvideoPlayerActivityTest {

    /** A video address opened with VIEW is listed and played. */
    @Test
    public void viewIntentPlaysTheAddress() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://video-search.example/media/lesson1.mp4"));
        ActivityController<SsvideoPlayerActivity> controller = Robolectric.buildActivity(SsvideoPlayerActivity.class, intent).setup();
        SsvideoPlayerActivity activity = controller.get();
        assertEquals(2, activity.videoType);
        assertEquals(1, activity.playList.size());
        assertEquals(0, activity.currentIndex);
        assertEquals("lesson1.mp4", activity.titleView.getText().toString());
        assertEquals(View.GONE, activity.playerView.getVisibility());
    }

    /** The fullscreen copy takes the engine and hands it back when fullscreen ends. */
    @Test
    public void fullscreenCopyTakesAndReturnsThePlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttachmentVideoPlayer player = new AttachmentVideoPlayer(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(player);
        ClarityItem clarity = new ClarityItem();
        clarity.setType("HD");
        clarity.setUrl("http://video-search.example/media/lesson1.mp4");
        clarity.setClarityString("HD");
        VideoAddress address = new VideoAddress();
        address.setCarityList(Collections.singletonList(clarity));
        VideoItem item = new VideoItem();
        item.setAddress(address);
        player.playVideoItem(item, false, "lesson");
        IjkVideoManager.instance().setListener(player);

        ABSBaseVideoPlayer full = player.createCopy(activity, true, true);
        assertNotSame(player, full);
        assertTrue(full.isIfCurrentIsFullscreen());
        assertSame(full, content.findViewById(ABSVideoPlayer.FULLSCREEN_ID));
        assertSame(full, IjkVideoManager.instance().listener());
        assertSame(player, IjkVideoManager.instance().lastListener());
        assertEquals("lesson", full.title);
        assertEquals("HD", ((AttachmentVideoPlayer) full).clarityText.getText().toString());

        player.backFromFullscreen();
        assertNull(content.findViewById(ABSVideoPlayer.FULLSCREEN_ID));
        assertSame(player, IjkVideoManager.instance().listener());
        assertSame(player, player.getCurrentPlayer());
    }
}
