package com.elnoren.mobile.chat.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import standin.TestSession;

/**
 * Conversation folders: level-1 folders list at the root with their sub-folders, a name may not repeat among
 * siblings (nor take the system folder's name), and saved folders are kept for the account.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFolderRulesTest {

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("1001");
        AccountManager.getInstance().getCurrentAccount().setPuid("p1");
        ConversationFolderManager.clearCache();
    }

    private static ConversationFolder folder(String id, String pid, int level, String name) {
        ConversationFolder folder = new ConversationFolder();
        folder.setId(id);
        folder.setPid(pid);
        folder.setLevel(level);
        folder.setName(name);
        return folder;
    }

    @Test
    public void foldersNestAndNamesRepeatOnlyAcrossLevels() {
        ConversationFolderManager manager = ConversationFolderManager.getInstance(app);
        manager.saveFolder(folder("f1", "0", 1, "Work"));
        manager.saveFolder(folder("f2", "f1", 2, "Drafts"));

        List<ConversationFolder> root = manager.getFolderList("");
        assertEquals(1, root.size());
        assertEquals("Work", root.get(0).getName());
        assertEquals(Collections.singletonList("f2"), root.get(0).getListSubFolder());
        assertEquals("Drafts", manager.getFolderList("f1").get(0).getName());

        assertTrue(manager.isNameConflict("0", "Work"));
        assertFalse(manager.isNameConflict("f1", "Work"));
        assertTrue(manager.isNameConflict("f1", "Drafts"));
        assertFalse(manager.isNameConflict("0", "Drafts"));
        assertTrue(manager.isNameConflict("f1", app.getString(R.string.system_msg)));
        assertTrue(manager.isNameConflict("0", ""));
    }

    @Test
    public void savedFoldersAreKeptForTheAccount() {
        ConversationFolderManager.getInstance(app).saveFolder(folder("f1", "0", 1, "Work"));
        ConversationFolderManager.clearCache();

        ConversationFolderManager again = ConversationFolderManager.getInstance(app);
        assertEquals("Work", again.getFolderList("").get(0).getName());

        AccountManager.getInstance().getCurrentAccount().setUid("1002");
        ConversationFolderManager.clearCache();
        assertTrue(ConversationFolderManager.getInstance(app).getFolderList("").isEmpty());
    }
}
