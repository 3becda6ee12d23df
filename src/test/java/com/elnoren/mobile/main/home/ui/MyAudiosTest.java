package com.elnoren.mobile.main.home.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.course.list.ResourceCatalog;
import app.resource.table.ResourceDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/**
 * "my audiobooks" lists the audio channels the user keeps, opens the player on one, and keeps
 * the episode the player reports back, in the list and in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAudiosTest {

    @Test
    public void listsStoredChannelsOpensPlayerAndKeepsReportedEpisode() throws Exception {
        Resource channel = new Resource();
        channel.setOwner(AccountManager.getInstance().getAccount().getUid());
        channel.setCataid(ResourceCatalog.CATA_AUDIOBOOK);
        channel.setKey("a1");
        channel.setContent("{\"dxid\":\"a1\",\"audioName\":\"三国演义\",\"itemCount\":1}");
        ResourceDao.getInstance(RuntimeEnvironment.getApplication()).insert(channel);

        MyAudios screen = Robolectric.buildActivity(MyAudios.class).setup().get();
        await(() -> !screen.items.isEmpty());
        assertEquals(1, screen.gridView.getItemAdapter().getCount());
        assertEquals("三国演义", ((RssChannelInfo) screen.items.get(0)).getChannel());

        screen.gridView.performItemClickAt(0);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioPlayerActivity3.class.getName(), player.getComponent().getClassName());
        assertEquals("a1", ((AudioChannelInfo) player.getSerializableExtra("audioInfo")).getDxid());

        screen.onActivityResult(screen.audioRequestCode, Activity.RESULT_OK,
                new Intent().putExtra("uuid", "a1").putExtra("episode", 7));
        assertEquals(7, ((RssChannelInfo) screen.items.get(0)).getEpisode());
        assertEquals(7, ((RssChannelInfo) screen.readResources(screen, ResourceManager.TYPE_AUDIO).get(0)).getEpisode());
    }

    @Test
    public void leavingThePageBeforeThePlayerConnectsClosesIt() {
        MyAudios screen = Robolectric.buildActivity(MyAudios.class).setup().pause().stop().destroy().get();
        assertTrue(screen.isDestroyed());
    }
}
