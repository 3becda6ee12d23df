package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.group.Group;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import app.group.GroupJobs;
import app.group.select.GroupNavigator;
import standin.server.Json;
import standin.server.StandinServer;

/** The rules of a group's topic list screen. */
@RunWith(RobolectricTestRunner.class)
public class TopicListRulesTest {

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

    /** Back on a group's topic list (as GroupNavigator.openUiTopicList opens it) closes the screen. */
    @Test
    public void backClosesTheTopicList() throws Exception {
        Map<String, Object> stored = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        Group group = new Group();
        group.setId(String.valueOf(stored.get("id")));
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get(); // the group profile opens it
        GroupNavigator.openUiTopicList(profile, group);
        Intent opened = shadowOf(profile).getNextStartedActivity();
        TopicListActivity screen = Robolectric.buildActivity(TopicListActivity.class, opened).setup().get();
        TopicSubListFragment list = (TopicSubListFragment) screen.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);
        await(() -> list.isGroupLoaded);

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** A keyword searched in the topic search (opened as the topic list's openTopicSearch does) lists the group's topics with it. */
    @Test
    public void searchListsTheTopicsWithTheKeyword() throws Exception {
        Map<String, Object> stored = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        StandinServer.store().table("topics").insert(Json.obj("title", "Sicilian", "bbsid", "b-chess"));
        StandinServer.store().table("topics").insert(Json.obj("title", "Endgames", "bbsid", "b-chess"));
        Group group = new Group();
        group.setId(String.valueOf(stored.get("id")));
        group.setBbsid("b-chess");
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity.class).putExtra("args", args);
        TopicSearchActivity screen = Robolectric.buildActivity(TopicSearchActivity.class, intent).setup().get();

        TopicSubListFragment list = screen.listFragment;
        await(() -> list.topics.size() == 2); // the group's topics, before a keyword
        screen.onSearch("Sicil");
        await(() -> list.topics.size() != 2);
        assertEquals(1, list.topics.size());
        assertEquals("Sicilian", list.topics.get(0).getTitle());
    }

    /** The topic list's share button forwards the group (as the menu's forward item does); it doesn't reload the list. */
    @Test
    public void shareButtonForwardsTheGroup() throws Exception {
        Map<String, Object> stored = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        StandinServer.store().table("topics").insert(Json.obj("title", "Sicilian", "bbsid", "b-chess"));
        Group group = new Group();
        group.setId(String.valueOf(stored.get("id")));
        group.setBbsid("b-chess");
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openUiTopicList(profile, group);
        TopicListActivity screen = Robolectric.buildActivity(TopicListActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        TopicSubListFragment list = (TopicSubListFragment) screen.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);
        await(() -> !list.topics.isEmpty() && list.bottomButton.getVisibility() == View.VISIBLE);

        list.bottomButton.performClick();
        Intent forward = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(group.getId(), ((SourceData) forward.getParcelableExtra("sourceData")).getGroup().getId());
    }

    /** The loaded topics' creators get their flowers (the rows' figures), fetched for the creators' puids. */
    @Test
    public void topicCreatorsGetTheirFlowers() throws Exception {
        Map<String, Object> stored = StandinServer.store().table("groups").insert(Json.obj("name", "Chess club", "bbsid", "b-chess"));
        StandinServer.store().table("topics").insert(Json.obj("title", "Sicilian", "bbsid", "b-chess", "create_puid", "p-42"));
        Group group = new Group();
        group.setId(String.valueOf(stored.get("id")));
        group.setBbsid("b-chess");
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        GroupNavigator.openUiTopicList(profile, group);
        TopicListActivity screen = Robolectric.buildActivity(TopicListActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        TopicSubListFragment list = (TopicSubListFragment) screen.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.flContainer);

        await(() -> list.flowerManager != null && list.flowerManager.findByPuid("p-42") != null);
    }
}
