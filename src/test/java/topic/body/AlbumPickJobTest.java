package topic.body;

import static com.elnoren.mobile.resource.ResourceScreens.awaitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumPreviewActivity;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.AlbumItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;
import standin.TestSession;
import standin.server.StandinServer;

/**
 * Pictures for a topic chosen in the album's preview reach the topic editor, as the grid's boxes and OK do.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickJobTest {

    @BeforeClass
    public static void up() {
        StandinServer.start();
    }

    @AfterClass
    public static void down() {
        StandinServer.stop();
    }

    @Before
    public void fresh() {
        RoboGuice.setUseAnnotationDatabases(false); // as at the app's start
        StandinServer.store().clear();
        TestSession.initAccounts();
        AccountManager.getInstance().getCurrentAccount().setUid("7");
        AccountManager.getInstance().getCurrentAccount().setPuid("7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The editor's gallery tile opens the album; a picture whose file is gone says so; in the preview of another two
     * are picked (one unpicked and picked again, "Sure(2)") and confirmed: the album closes and the editor has both.
     */
    @Test
    public void picturesChosenInTheAlbumsPreviewReachTheTopicEditor() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        File shore = Files.write(new File(dir, "shore.jpg").toPath(), new byte[]{1, 2}).toFile();
        File dunes = Files.write(new File(dir, "dunes.jpg").toPath(), new byte[]{3, 4}).toFile();
        MatrixCursor pictures = new MatrixCursor(new String[]{"_id", "_data", "_size", "date_added", "bucket_id", "bucket_display_name"});
        pictures.addRow(new Object[]{1, new File(dir, "gone.jpg").getPath(), 2, 300, "b1", "Camera"});
        pictures.addRow(new Object[]{2, shore.getPath(), 2, 200, "b1", "Camera"});
        pictures.addRow(new Object[]{3, dunes.getPath(), 2, 100, "b1", "Camera"});
        Gallery.rows = pictures;
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
        Group group = new Group();
        group.setId("5");
        group.setBbsid("b-chess");
        Bundle args = new Bundle(); // as WriteTopicProtocol.handleCall builds it
        args.putInt("from", 1);
        args.putInt("inputType", 1);
        args.putParcelable("group", group);
        TopicEditorActivity screen = Robolectric.buildActivity(TopicEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicEditorActivity.class).putExtra("args", args)).setup().get();
        TopicEditFragment editor = (TopicEditFragment) screen.getSupportFragmentManager().findFragmentById(R.id.flContainer);

        editor.imageAdapter.listener.onGalleryClick(); // the gallery tile
        ShadowActivity.IntentForResult toAlbum = shadowOf(screen).getNextStartedActivityForResult();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum.intent).setup().visible().get();
        CameraAlbumFragment grid = (CameraAlbumFragment) album.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        awaitShown(() -> grid.albumGrid.getChildCount() == 3);
        grid.albumGrid.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
        assertEquals("This image no longer exists",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        grid.albumGrid.getChildAt(1).findViewById(R.id.iv_thumb).performClick();

        ShadowActivity.IntentForResult toPreview = shadowOf(album).getNextStartedActivityForResult();
        AlbumPreviewActivity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, toPreview.intent).setup().visible().get();
        preview.chooseCheckBox.performClick(); // shore
        preview.viewPager.setCurrentItem(2);
        preview.chooseCheckBox.performClick(); // dunes
        preview.chooseCheckBox.performClick();
        preview.chooseCheckBox.performClick();
        assertEquals(preview.getString(R.string.sure) + "(2)", preview.rightButton.getText().toString());
        preview.rightButton.performClick();
        shadowOf(album).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        assertTrue(album.isFinishing());
        shadowOf(screen).receiveResult(toAlbum.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        List<String> chosen = new ArrayList<>();
        for (AlbumItem picture : editor.getSelectedImages()) {
            chosen.add(picture.getMediaPath());
        }
        assertEquals(Arrays.asList(shore.getPath(), dunes.getPath()), chosen);
    }

    /** The device's pictures as the media provider gives them. */
    public static class Gallery extends ContentProvider {
        static Cursor rows;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return uri.toString().contains("images") ? rows : null;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
