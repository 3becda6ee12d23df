package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.group.GroupJobs.textOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.group.GroupJobs;
import standin.server.StandinServer;

/**
 * Error paths: a group without a name is never sent; a folder the server refuses leaves the editor open with
 * the server's message and no result.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFormRulesTest {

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
    public void groupWithoutANameIsNotSent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNewGroupActivity.class).putExtra("folderid", "0");
        CreateNewGroupActivity screen = Robolectric.buildActivity(CreateNewGroupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(screen).setCurrentFocus(screen.nameEdit); // Robolectric keeps the activity's focus apart
        screen.nameEdit.setText("   ");
        screen.rightAction.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.isFinishing());
        assertEquals(0, StandinServer.store().table("groups").size());
        assertTrue(textOf(ShadowToast.getLatestToast().getView()).contains(screen.getString(R.string.fobid_groupname_empty)));
    }

    @Test
    public void refusedFolderKeepsTheEditorOpen() throws Exception {
        Group group = new Group(); // a group the server does not know
        group.setId("404");
        group.setBbsid("gone");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCreateFolderActivity.class).putExtras(bundle);
        TopicCreateFolderActivity screen = Robolectric.buildActivity(TopicCreateFolderActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editGroupName)).setText("Openings");
        screen.findViewById(R.id.btnRight).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        assertTrue(textOf(ShadowToast.getLatestToast().getView()).contains("folder not created"));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());
        assertEquals(0, StandinServer.store().table("topicFolders").size());
    }
}
