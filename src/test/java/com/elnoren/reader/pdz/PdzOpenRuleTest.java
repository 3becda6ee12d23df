package com.elnoren.reader.pdz;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.router.reader.bean.BookFormat;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.reader.CReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import roboguice.RoboGuice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules: the page reader refuses a file of another format, and a shelf book without a file. */
@RunWith(RobolectricTestRunner.class)
public class PdzOpenRuleTest {

    @Before
    public void permission() {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void fileOfAnotherFormatIsNotOpened() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClassName(RuntimeEnvironment.getApplication(), CReader.PDZ_READER);
        PdzActivity reader = Robolectric.buildActivity(PdzActivity.class, intent).setup().get();
        boolean shown = false;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView message = toast.getView() == null ? null : toast.getView().findViewById(R.id.message);
            shown |= message != null && message.getText().toString().equals(reader.getString(R.string.lib_reader_not_support_book_format));
        }
        assertTrue(shown);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void shelfBookWithoutFileIsNotOpened() {
        CBook book = new CBook();
        book.setTitle("Atlas");
        book.setFormat(BookFormat.PDF);
        Intent intent = CReader.getOpenBookIntent(RuntimeEnvironment.getApplication(), book);
        PdzActivity reader = Robolectric.buildActivity(PdzActivity.class, intent).setup().get();
        assertTrue(ShadowToast.showedToast(reader.getString(R.string.lib_reader_file_not_exists)));
        assertTrue(reader.isFinishing());
    }
}
