package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.group.GroupJobs;
import standin.server.StandinServer;

/** A topic's picture opens in the image preview, one page per picture, the chosen one laid out on screen. */
@RunWith(RobolectricTestRunner.class)
public class TopicImageViewerJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() {
        GroupJobs.freshProgramWithAccount7();
    }

    @Test
    public void picturesOpenInThePreview() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        urls.add("https://forum.example/standin/blob/1/board.png");
        urls.add("https://forum.example/standin/blob/2/pieces.png");
        Activity topic = Robolectric.buildActivity(Activity.class).setup().get();
        TopicImageViewerActivity.launchWithUrls(topic, urls, 1); // as a topic's picture opens it
        Intent opened = shadowOf(topic).getNextStartedActivity();

        TopicImageViewerActivity preview = Robolectric.buildActivity(TopicImageViewerActivity.class, opened).setup().get();
        assertEquals(2, preview.viewPager.getAdapter().getCount());
        assertEquals(1, preview.viewPager.getCurrentItem());
        await(() -> {
            View page = preview.pageFragments.get(1).getView();
            return page != null && page.isShown() && page.getHeight() > 0;
        });
        assertTrue(preview.viewPager.getHeight() > preview.getWindow().getDecorView().getHeight() / 2);
    }
}
