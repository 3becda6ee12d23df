package notice.folder.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.attachment.AttachmentOpener;
import app.base.AppContext;
import app.core.account.login.AccountNavigator;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;
import standin.server.Json;
import standin.server.StandinServer;

/**
 * J23: a notice folder shared as an attachment (AttachmentOpener.openNoticeFolder) opens NoticeListActivity, which
 * lists the folder's notices the server has for the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeListJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void signIn() {
        StandinServer.store().clear();
        AppContext.init(RuntimeEnvironment.getApplication());
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
        AccountManager.INSTANCE = null;
        AccountManager.init(RuntimeEnvironment.getApplication(), new AccountNavigator() {
            public Intent createIntent() { return new Intent("login"); }
            public void navigate() { }
            public void openLoginPage() { }
            public void openUrl(String url) { }
            public void openUrl(String url, int type) { }
            public void openUrl(String title, String url) { }
        });
        AccountManager.getInstance().getCurrentAccount().setUid("u1");
        AccountManager.getInstance().getCurrentAccount().setPuid("u1");
        AccountManager.getInstance().getCurrentAccount().setUnitConfigInfo(new UnitConfigInfo());
    }

    @Test
    public void folderNoticeForTheAccountIsListed() throws Exception {
        StandinServer.store().table("notices").insert(Json.obj("title", "Exam moved", "content", "The exam is on Friday.",
                "senderPuid", "p9", "topuids", "u1", "folderUUID", "f-1"));
        StandinServer.store().table("notices").insert(Json.obj("title", "Not mine", "content", "x",
                "senderPuid", "p9", "topuids", "p8", "folderUUID", "f-1"));

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        AttNoticeFolder folder = new AttNoticeFolder();
        folder.setFileId(7);
        folder.setName("Exams");
        folder.setUuid("f-1");
        Attachment attachment = new Attachment();
        attachment.setAtt_noticefile(folder);
        AttachmentOpener.openNoticeFolder(chat, attachment);
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(NoticeListActivity.class.getName(), started.getComponent().getClassName());

        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, started).setup().get();
        NoticeListFragment fragment = null;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoticeListFragment) {
                fragment = (NoticeListFragment) f;
            }
        }
        for (int i = 0; i < 500 && fragment.adapter.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, fragment.adapter.getCount());
        assertEquals("Exam moved", ((NoticeInfo) fragment.adapter.getItem(0)).getTitle());
        assertEquals("[]", StandinServer.get().misses().toString());
    }
}
