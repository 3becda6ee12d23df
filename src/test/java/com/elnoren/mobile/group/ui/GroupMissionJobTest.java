package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static app.group.GroupJobs.laidOutRow;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.misavio.ui.EditMissionActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.course.list.CourseJobs;
import app.group.GroupJobs;
import standin.server.Json;
import standin.server.StandinServer;
import topic.body.GroupMissionFragment;

/**
 * A group's missions screen (opened from its topic list) counts the group's missions per state on its tabs and
 * lists those in progress, each under its title, under their plan.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMissionJobTest {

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
    public void missionsAreCountedAndListedByState() throws Exception {
        Map<String, Object> plan = StandinServer.store().table("missionPlans").insert(Json.obj("groupId", "g5", "name", "Week 1"));
        StandinServer.store().table("groupMissions").insert(Json.obj("groupId", "g5", "planId", plan.get("id"), "title", "Sketch", "status", 1));
        StandinServer.store().table("groupMissions").insert(Json.obj("groupId", "g5", "planId", plan.get("id"), "title", "Paint", "status", 1));
        StandinServer.store().table("groupMissions").insert(Json.obj("groupId", "g5", "planId", plan.get("id"), "title", "Frame", "status", 0));
        StandinServer.store().table("groupMissions").insert(Json.obj("groupId", "g6", "planId", plan.get("id"), "title", "Other", "status", 1));
        Group group = new Group();
        group.setId("g5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMissionActivity.class).putExtra("groupInfo", group);
        GroupMissionActivity screen = Robolectric.buildActivity(GroupMissionActivity.class, intent).setup().get();
        await(() -> screen.middleTab.getText().toString().contains("("));

        assertEquals("未开始(1)", screen.leftTab.getText().toString());
        assertEquals("进行中(2)", screen.middleTab.getText().toString());
        assertEquals("已结束(0)", screen.rightTab.getText().toString());

        GroupMissionFragment inProgress = (GroupMissionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flMissionMiddle);
        await(() -> inProgress.adapter != null && inProgress.adapter.getGroupCount() == 1);
        assertEquals(2, inProgress.adapter.getChildrenCount(0));
        ExpandableListView list = inProgress.listView.getRefreshableView();
        await(() -> laidOutRow(list, "Week 1") != null);
        assertNotNull(laidOutRow(list, "Sketch"));
        assertNotNull(laidOutRow(list, "Paint"));
    }

    /** A long press on a plan opens the missions' editor: the group's plans, then their missions. */
    @Test
    public void theMissionEditorListsThePlansAndTheirMissions() throws Exception {
        Map<String, Object> week1 = StandinServer.store().table("missionPlans").insert(Json.obj("groupId", "g5", "name", "Week 1"));
        Map<String, Object> week2 = StandinServer.store().table("missionPlans").insert(Json.obj("groupId", "g5", "name", "Week 2"));
        StandinServer.store().table("groupMissions").insert(Json.obj("groupId", "g5", "planId", week1.get("id"), "title", "Frame", "status", 0));
        StandinServer.store().table("groupMissions").insert(Json.obj("groupId", "g5", "planId", week2.get("id"), "title", "Glaze", "status", 0));
        StandinServer.store().table("groupMissions").insert(Json.obj("groupId", "g6", "planId", week2.get("id"), "title", "Other", "status", 0));
        Group group = new Group();
        group.setId("g5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMissionActivity.class).putExtra("groupInfo", group);
        GroupMissionActivity screen = Robolectric.buildActivity(GroupMissionActivity.class, intent).setup().get();
        await(() -> screen.middleTab.getText().toString().contains("(")); // the pages come with the counts
        GroupMissionFragment notStarted = (GroupMissionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flMissionLeft);
        ExpandableListView list = notStarted.listView.getRefreshableView();
        await(() -> laidOutRow(list, "Week 2") != null);
        View plan = laidOutRow(list, "Week 1");
        list.getOnItemLongClickListener().onItemLongClick(list, plan, list.getPositionForView(plan), 0);
        EditMissionActivity editor = Robolectric.buildActivity(EditMissionActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        CourseJobs.awaitShown(editor, "Week 2"); // the group page
        editor.titleView.performClick();
        ListView modes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvMenu);
        modes.performItemClick(null, 1, 1); // the activity page
        CourseJobs.awaitShown(editor, "Glaze");
        CourseJobs.awaitShown(editor, "Frame");
        assertFalse(CourseJobs.shownTexts(editor).contains("Other"));
    }

    /** A long press on a mission further down opens the editor at that mission, not at the list's top. */
    @Test
    public void longPressOnAMissionOpensTheEditorAtIt() throws Exception {
        Map<String, Object> week1 = StandinServer.store().table("missionPlans").insert(Json.obj("groupId", "g5", "name", "Week 1"));
        Map<String, Object> week2 = StandinServer.store().table("missionPlans").insert(Json.obj("groupId", "g5", "name", "Week 2"));
        StandinServer.store().table("groupMissions").insert(Json.obj("groupId", "g5", "planId", week1.get("id"), "title", "Frame", "status", 0));
        StandinServer.store().table("groupMissions").insert(Json.obj("groupId", "g5", "planId", week2.get("id"), "title", "Glaze", "status", 0));
        Group group = new Group();
        group.setId("g5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMissionActivity.class).putExtra("groupInfo", group);
        GroupMissionActivity screen = Robolectric.buildActivity(GroupMissionActivity.class, intent).setup().get();
        await(() -> screen.middleTab.getText().toString().contains("("));
        GroupMissionFragment notStarted = (GroupMissionFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flMissionLeft);
        ExpandableListView list = notStarted.listView.getRefreshableView();
        await(() -> laidOutRow(list, "Glaze") != null);

        View glaze = laidOutRow(list, "Glaze");
        list.getOnItemLongClickListener().onItemLongClick(list, glaze, list.getPositionForView(glaze), 0);
        Intent toEditor = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, toEditor.getExtras().getInt("position")); // Week 1, Frame, Week 2, Glaze
    }
}
