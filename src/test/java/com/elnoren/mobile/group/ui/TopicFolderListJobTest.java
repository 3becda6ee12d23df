package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.waitFor;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.group.GroupJobs;
import standin.server.StandinServer;

/**
 * J16: a topic folder opened from a group's lists (GroupNavigator.openFolderTopicList) shows its topic list.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicFolderListJobTest {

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
    public void folderOpensItsTopicList() throws Exception {
        Group group = new Group();
        group.setId("g1");
        TopicFolder folder = new TopicFolder();
        folder.setId(5);
        folder.setName("Openings");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListInFolderActivity.class)
                .putExtra("group", group).putExtra("folder", folder);
        TopicListInFolderActivity screen = Robolectric.buildActivity(TopicListInFolderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> false);
        assertNotNull(screen.listFragment.getView());
    }
}
