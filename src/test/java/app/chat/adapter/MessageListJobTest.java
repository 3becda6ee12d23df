package app.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ChattingJobTest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.video.upload.ChatManager;
import standin.server.StandinServer;

/**
 * J08: the Msg tab's list shows the user's group chat under its name, and tapping it opens that chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListJobTest {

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
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000013");
    }

    @Test
    public void groupChatIsListedAndOpens() throws Exception {
        String me = EMClient.getInstance().getCurrentUser();
        EMGroupManager.registerGroup("g8", "Reading club", me, Collections.singletonList("2002"));
        ChatManager.saveGroupInfo(ChatManager.fetchGroup("g8"));
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("welcome"));
        message.setTo("g8");
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(message);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageListFragment tab = MessageListFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ConversationFolderBaseFragment list = (ConversationFolderBaseFragment)
                tab.getChildFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_message_list);
        await(() -> row(list.listView, "g8") >= 0);

        int row = row(list.listView, "g8");
        assertEquals("Reading club", ((ConversationInfo) list.listView.getItemAtPosition(row)).getTitle());
        list.listView.performItemClick(null, row, row);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g8", opened.getStringExtra("imGroupName"));
    }

    private static int row(ListView listView, String id) {
        for (int i = 0; i < listView.getCount(); i++) {
            Object item = listView.getItemAtPosition(i);
            if (item instanceof ConversationInfo && id.equals(((ConversationInfo) item).getId())) {
                return i;
            }
        }
        return -1;
    }
}
