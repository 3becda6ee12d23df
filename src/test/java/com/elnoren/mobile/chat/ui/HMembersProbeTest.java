package com.elnoren.mobile.chat.ui;

import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import contact.repository.ContactRepository;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HMembersProbeTest {
    @BeforeClass public static void up() { StandinServer.start(); }
    @AfterClass public static void down() { StandinServer.stop(); }

    @Test
    public void probe() throws Exception {
        StandinServer.store().clear();
        ContactRepository.instance = null;
        ChattingJobTest.signInAndConnect(RuntimeEnvironment.getApplication(), "13800000010");
        CreateChatGroupActivity screen = Robolectric.buildActivity(CreateChatGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editName)).setText("Study group");
        screen.rightButton.performClick();
        await(() -> screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        ConversationGroupDetailActivity d = Robolectric.buildActivity(ConversationGroupDetailActivity.class, next).setup().get();
        System.err.println("PROBE me uid=" + AccountManager.getInstance().getAccount().getUid() + " name=" + AccountManager.getInstance().getAccount().getName());
        for (int k = 0; k < 300; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        d.memberListView.setSelection(d.memberListView.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        System.err.println("PROBE allMembers=" + d.allMembers.size() + " display=" + d.displayMembers.size() + " adapter=" + d.memberAdapter.getCount()
                + " lvCount=" + d.memberListView.getCount() + " children=" + d.memberListView.getChildCount() + " lvH=" + d.memberListView.getHeight()
                + " headers=" + d.memberListView.getHeaderViewsCount() + " first=" + d.memberListView.getFirstVisiblePosition()
                + " adapterOfList=" + d.memberListView.getAdapter());
        for (ContactPersonInfo p : d.allMembers) {
            System.err.println("PROBE member uid=" + p.getUid() + " name=" + p.getName() + " show=" + p.getShowName(d) + " manager=" + p.getManager() + " type=" + p.getMemberType());
        }
        for (int i = 0; i < d.memberListView.getChildCount(); i++) {
            View row = d.memberListView.getChildAt(i);
            TextView name = row.findViewById(R.id.tvMemberName);
            TextView tag = row.findViewById(R.id.tvMemberTag);
            System.err.println("PROBE row " + i + " " + row.getClass().getSimpleName() + " h=" + row.getHeight() + " top=" + row.getTop()
                    + (name == null ? "" : " name=" + name.getText() + " tag=" + tag.getText() + " vis=" + tag.getVisibility()));
        }
        View root = d.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("/tmp/h_members/details.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
