/*
 * Opens EpubActivity under Robolectric with two kinds of bad input and checks how it reacts. A
 * .doc file, sent as the intent's data URI, must make the activity finish during setup. A file
 * with an EPUB name but plain text inside, sent through the app's own open-book intent, must
 * instead keep the activity open and show a message naming the file. Both tests share the
 * application context and the storage grant set before each one.
 */
package com.elnoren.reader.epub;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elnoren.reader.CReader;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/** The EPUB reader's opening rules: what it refuses and how a broken book shows. */
@RunWith(RobolectricTestRunner.class)
public class EpubOpenRuleTest {

    private Context context;

    @Before
    public void grant() {
        // Both tests create their files in this context's files directory, so it must be set
        // before any test body runs.
        context = RuntimeEnvironment.getApplication();
        // Granted on the shadow application before each test, so the reader starts with write
        // access to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void fileOfAnotherFormatClosesTheReader() throws Exception {
        File doc = new File(context.getFilesDir(), "minutes.doc");
        // The file is created empty; only its name and path reach the reader through the URI.
        new FileOutputStream(doc).close();
        Intent view = new Intent(context, EpubActivity.class).setData(Uri.fromFile(doc));
        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class, view).setup().get();
        // setup() drives the activity through its start-up callbacks, so the refusal must happen
        // within them for isFinishing to be true here.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void bookThatIsNoEpubShowsTheFailure() throws Exception {
        File broken = new File(context.getFilesDir(), "Broken.epub");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // These bytes carry no ZIP header, so the file has an EPUB name but cannot be read as
            // an archive.
            out.write("not a zip".getBytes("UTF-8"));
        }
        CBook book = new CBook();
        book.setId("b-1");
        book.setTitle("Broken");
        book.setPath(broken.getPath());
        book.setFormat(BookFormat.EPUB);
        EpubActivity reader = Robolectric.buildActivity(EpubActivity.class, CReader.getOpenBookIntent(context, book)).setup().get();
        // The message can appear after setup returns, so the test waits on the view's visibility
        // before asserting on it.
        await(() -> reader.messageView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reader.messageView.getVisibility());
        // Checking for "Broken.epub" rather than the title alone ties the message to the file's
        // name.
        assertTrue(reader.messageView.getText().toString().contains("Broken.epub"));
        // Unlike the wrong-format case, a broken EPUB leaves the reader open so the message stays
        // on screen.
        assertTrue(!reader.isFinishing());
    }
}
