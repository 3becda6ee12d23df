package editor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The editor's draft copy of a note: saved by id, saved again in place, read back, removed. */
@RunWith(RobolectricTestRunner.class)
public class EditorDataDraftStoreTest {

    private static EditorData draft(String id, String title, String content, String... images) {
        EditorData data = new EditorData();
        data.setId(id);
        data.setTitle(title);
        data.setContent(content);
        data.setImgList(new ArrayList<>(Arrays.asList(images)));
        return data;
    }

    @Test
    public void savingADraftTwiceKeepsOneRowWithTheLatestContent() {
        EditorDataDraftStore store = EditorDataDraftStore.getInstance(RuntimeEnvironment.getApplication());

        assertTrue(store.save(draft("n1", "first", "<p>a</p>", "img1")));
        assertTrue(store.save(draft("n1", "second", "<p>b</p>", "img1", "img2")));
        assertTrue(store.save(draft("n2", "other", "<p>c</p>")));

        assertEquals(2, store.getAll().size());
        EditorData saved = store.getById("n1");
        assertEquals("second", saved.getTitle());
        assertEquals("<p>b</p>", saved.getContent());
        assertEquals(Arrays.asList("img1", "img2"), saved.getImgList());

        assertTrue(store.deleteById("n1"));
        assertNull(store.getById("n1"));
        assertFalse(store.deleteById("n1"));
        assertFalse(store.save(null));
    }

    @Test
    public void anAttachmentAddedToTheParsedListIsSaved() {
        EditorDataDraftStore store = EditorDataDraftStore.getInstance(RuntimeEnvironment.getApplication());
        EditorData data = draft("n3", "t", "c");
        data.setAttachmentListStr("[]");
        Attachment attachment = new Attachment();
        attachment.attachmentType = 26;
        data.getAttachmentList().add(attachment);

        assertTrue(store.save(data));
        assertEquals(1, store.getById("n3").getAttachmentList().size());
    }
}
