package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.audioplayer.AudioPlayerService;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.lifecycle.AppManager;
import json.JsonParser;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * A voice card (attachment type 26) in a chat: tapped, it asks for the overlay permission the floating player needs;
 * granted in the settings, a tap plays the card's audio, which the server names by the card's objectId2
 * (/api/mp3Info) or, for a card with only an objectId, by that (/api/object), in the floating player; when it ends,
 * the chat's next voice card plays.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCardJobTest {

    private Application app;
    private AudioPlayerService player;

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() throws Exception {
        StandinServer.store().clear();
        app = RuntimeEnvironment.getApplication();
        // the app manager is made once per process; here it has to follow this test's screens (the player asks it)
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ChattingJobTest.signInAndConnect(app, "13800000266");
        ShadowSettings.setCanDrawOverlays(false); // not granted yet (the setting outlives other classes' tests)
        // the player's service, as Android creates it for the player's bind
        player = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
                player.onBind(null));
    }

    @After
    public void release() {
        AudioPlayerController.getInstance().disconnect(app);
    }

    /** A voice card of the chat, sent as the chat sends an attachment. */
    private static void send(ChattingActivity chat, String voice) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(" "));
        chat.sendMessage3(message, JsonParser.getInstance().fromJson("{\"attachmentType\":26,\"att_voice\":" + voice + "}",
                Attachment.class), true);
    }

    private static void cards(View view, List<ViewAttachmentNewVoice> found) {
        if (view instanceof ViewAttachmentNewVoice) {
            found.add((ViewAttachmentNewVoice) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cards(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static void texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The texts of the floating player that shows over the app. */
    private List<String> playerTexts() {
        List<String> found = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window instanceof AudioPlayerFloatWindow && ((AudioPlayerFloatWindow) window).isShowing()) {
                texts(window, found);
            }
        }
        return found;
    }

    /** Android runs the play request the player sent to its (already created) service. */
    private void runPlayRequest() throws Exception {
        final Intent[] play = new Intent[1];
        await(() -> {
            if (play[0] != null) {
                return true;
            }
            Intent started = shadowOf(app).getNextStartedService();
            while (started != null && !AudioPlayerService.ACTION_PLAY.equals(started.getAction())) {
                started = shadowOf(app).getNextStartedService();
            }
            play[0] = started;
            return started != null;
        });
        player.onStartCommand(play[0], 0, 1);
    }

    /** A chat with two voice cards, "Week one" (12 s, by objectId2) and "Week two" (95 s, by objectId); its cards once shown. */
    private List<ViewAttachmentNewVoice> chatWithTwoVoices() throws Exception {
        String first = StandinServer.store().putBlob(new byte[]{1, 2, 3}, "week1.mp3", "audio/mpeg");
        String second = StandinServer.store().putBlob(new byte[]{4, 5, 6}, "week2.amr", "audio/amr");
        StandinServer.store().table("cloudFiles").insert(Json.obj("name", "week2.amr", "isfile", true,
                "objectId", second, "crc", "c0ffee", "size", "3"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://learn.example/standin/blob/" + first + "/week1.mp3"),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://learn.example/standin/blob/" + second + "/week2.amr"),
                new ShadowMediaPlayer.MediaInfo(95000, 0));

        Intent intent = new Intent(app, ChattingActivity.class);
        intent.putExtra("imUsername", "2066");
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        send(chat, "{\"objectId2\":\"" + first + "\",\"fileTitle\":\"Week one\",\"titleEdited\":1,\"voiceLength\":12,\"fileLength\":3}");
        send(chat, "{\"objectId\":\"c0ffee\",\"fileTitle\":\"Week two\",\"titleEdited\":1,\"voiceLength\":95,\"fileLength\":3}");
        List<ViewAttachmentNewVoice> cards = new ArrayList<>();
        await(() -> {
            cards.clear();
            cards(chat.messageList, cards);
            return cards.size() == 2;
        });
        return cards;
    }

    @Test
    public void aVoiceCardPlaysItsAudioInTheFloatingPlayer() throws Exception {
        List<ViewAttachmentNewVoice> cards = chatWithTwoVoices();

        // no overlay permission yet: the tap asks for it, and "去开启" opens the settings, where the user grants it
        cards.get(0).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnOk).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);

        Thread.sleep(600); // the card takes one tap in 500 ms
        cards.get(0).performClick();
        runPlayRequest();
        await(() -> playerTexts().contains("Week one") && playerTexts().contains("00:00 / 00:12"));
        assertTrue(player.getMediaPlayer().isPlaying());

        Thread.sleep(600);
        cards.get(1).performClick();
        runPlayRequest();
        await(() -> playerTexts().contains("Week two") && playerTexts().contains("00:00 / 01:35"));
    }

    /** A voice played from the chat goes on with the chat's next voice card when it ends. */
    @Test
    public void theNextVoiceOfTheChatFollowsWhenOneEnds() throws Exception {
        List<ViewAttachmentNewVoice> cards = chatWithTwoVoices();
        ShadowSettings.setCanDrawOverlays(true);

        cards.get(0).performClick();
        runPlayRequest();
        await(() -> playerTexts().contains("Week one") && player.getMediaPlayer().isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // Week one plays to its end
        runPlayRequest();
        await(() -> playerTexts().contains("Week two") && playerTexts().contains("00:00 / 01:35"));
        assertTrue(player.getMediaPlayer().isPlaying());
    }
}
