package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.resource.ResourceScreens;
import com.elnoren.study.account.AccountManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.base.AppContext;
import app.chat.adapter.GroupMemberFragment2;
import app.note.detail2.SharedNoteFeedJobTest;
import app.webapp.contacts.OpenUserFocusProtocol;
import standin.TestSession;
import standin.endpoints.Accounts;
import standin.server.Json;
import standin.server.StandinServer;

/** A page's "my following" (CLIENT_OPEN_ABOUTUSER_FOCUS) lists the people the account follows. */
@RunWith(RobolectricTestRunner.class)
public class PersonAttentionJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        StandinServer.store().clear();
        AppContext.init(RuntimeEnvironment.getApplication());
        TestSession.initAccounts();
        TestSession.signIn("13800000124");
    }

    @Test
    public void followingListsThePeopleFollowed() throws Exception {
        String me = AccountManager.getInstance().getAccount().getPuid();
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "a1", "uid", "a1", "name", "Amy"));
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "b1", "uid", "b1", "name", "Bob"));
        StandinServer.store().table("follows").insert(Json.obj("puid", me, "followedPuid", "a1"));
        StandinServer.store().table("follows").insert(Json.obj("puid", "b1", "followedPuid", me));

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new OpenUserFocusProtocol(page, null).execute(Json.write(Json.obj("puid", Long.parseLong(me), "realname", "Me")));
        Intent started = shadowOf(page).getNextStartedActivity();
        PersonAttentionActivity screen = Robolectric.buildActivity(PersonAttentionActivity.class, started).setup().get();
        ListView list = screen.findViewById(com.elnoren.mobile.R.id.listView);
        await(() -> SharedNoteFeedJobTest.row(list, "Amy") != null);
        assertNull(SharedNoteFeedJobTest.row(list, "Bob"));
        org.junit.Assert.assertEquals("[]", StandinServer.get().misses().toString());
    }

    @Test
    public void followingListShowsUnderOneTitleBar() throws Exception {
        String me = AccountManager.getInstance().getAccount().getPuid();
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "a1", "uid", "a1", "name", "Amy"));
        StandinServer.store().table("follows").insert(Json.obj("puid", me, "followedPuid", "a1"));

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new OpenUserFocusProtocol(page, null).execute(Json.write(Json.obj("puid", Long.parseLong(me), "realname", "Me")));
        PersonAttentionActivity screen = Robolectric.buildActivity(PersonAttentionActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(com.elnoren.mobile.R.id.listView);
        ResourceScreens.awaitShown(() -> SharedNoteFeedJobTest.row(list, "Amy") != null);
        View window = screen.getWindow().getDecorView();
        assertTrue(ResourceScreens.shows(window, "我关注的人"));
        assertFalse(ResourceScreens.shows(window, screen.getString(
                com.elnoren.mobile.R.string.pcenter_message_SendWeChat_OrganizationContacts)));
    }

    /** A group member made a friend (as GroupMemberFragment2 opens ValidateFriendActivity) is followed; removed, after the confirmation, no longer. */
    @Test
    public void friendIsAddedThenRemoved() throws Exception {
        String me = AccountManager.getInstance().getAccount().getPuid();
        StandinServer.store().table(Accounts.ACCOUNTS).insert(Json.obj("puid", "a1", "uid", "a1", "name", "Amy"));
        Activity members = Robolectric.buildActivity(Activity.class).setup().get();

        ValidateFriendActivity.startByFriendId(members, GroupMemberFragment2.REQUEST_VALIDATE_FRIEND, "a1", false);
        ValidateFriendActivity add = Robolectric.buildActivity(ValidateFriendActivity.class,
                shadowOf(members).getNextStartedActivity()).setup().get();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, StandinServer.store().table("follows").where(f -> me.equals(f.get("puid")) && "a1".equals(f.get("followedPuid"))).size());

        ValidateFriendActivity.startByFriendId(members, GroupMemberFragment2.REQUEST_VALIDATE_FRIEND, "a1", true);
        ValidateFriendActivity remove = Robolectric.buildActivity(ValidateFriendActivity.class,
                shadowOf(members).getNextStartedActivity()).setup().get();
        ((CustomerDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        await(remove::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());
        assertTrue(StandinServer.store().table("follows").find("followedPuid", "a1").isEmpty());
    }
}
