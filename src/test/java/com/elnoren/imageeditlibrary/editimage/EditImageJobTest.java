package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.R;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.yancy.imageselector.ImageSelectorActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.imageedit.ImageEditorLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestSession.await;

/**
 * Editing a picture as a topic's image viewer opens the editor through ImageEditorLauncher: text typed
 * on the text screen is laid on the picture, and saving writes the edited picture to the output path and
 * reports it to the launcher's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class EditImageJobTest {

    private final String[] reported = new String[3];

    private static String png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private Intent launch(String image, String output) {
        return launch(image, output, null);
    }

    /** With actions, the callback keeps the editor open (returns true), as the viewer does for cloud/forward. */
    private Intent launch(String image, String output, ArrayList<String> actions) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditorParams params = new EditorParams();
        params.setImagePath(image);
        params.setOutputPath(output);
        params.setMenuList(actions);
        params.setShowMenu(actions != null ? 1 : 0);
        ImageEditorLauncher.getInstance().launch(caller, params, (activity, path, edited, action) -> {
            reported[0] = path;
            reported[1] = String.valueOf(edited);
            reported[2] = action;
            return action != null;
        });
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void textIsLaidOnThePictureAndTheEditIsSaved() throws Exception {
        String image = png("edit.png");
        String output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.jpg").getAbsolutePath();
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, launch(image, output)).setup().get();

        editor.menuFragment.textButton.performClick();
        Intent textScreen = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddTextActivity.class.getName(), textScreen.getComponent().getClassName());
        shadowOf(editor).receiveResult(textScreen, Activity.RESULT_OK,
                new Intent().putExtra("text", "hello").putExtra("textcolor", Color.RED));
        assertEquals(1, editor.textStickers.size());

        editor.saveButton.performClick();
        await(() -> reported[0] != null);
        assertEquals(output, reported[0]);
        assertEquals("true", reported[1]);
        assertNull(reported[2]);
        Bitmap saved = BitmapFactory.decodeFile(output);
        assertNotNull(saved);
        assertEquals(40, saved.getWidth());
        assertTrue(editor.isFinishing());
        assertTrue(editor.textStickers.isEmpty());
    }

    @Test
    public void theChosenActionGoesToTheCallbackWhichKeepsTheEditorOpen() throws Exception {
        String image = png("act.png");
        String output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "act-out.jpg").getAbsolutePath();
        ArrayList<String> actions = new ArrayList<>(Arrays.asList("save to cloud", "forward"));
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, launch(image, output, actions)).setup().get();
        editor.menuFragment.textButton.performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("text", "hi"));

        editor.saveButton.performClick();
        AlertDialog choice = null;
        for (int i = 0; i < 100 && choice == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            choice = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        choice.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("forward", reported[2]);
        assertEquals(output, reported[0]);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void leavingWithoutEditsReportsTheOriginalUnedited() throws Exception {
        String image = png("plain.png");
        String output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain-out.jpg").getAbsolutePath();
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, launch(image, output)).setup().get();

        editor.onBackPressed();

        assertEquals(image, reported[0]);
        assertEquals("false", reported[1]);
        assertFalse(new File(output).exists());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aMissingPictureClosesTheEditor() {
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getAbsolutePath();
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, launch(missing, missing + ".jpg")).setup().get();
        assertTrue(editor.isFinishing());
    }

    /** After a crop, the palette writes its picture into the folder the editor hands both (testCrop). */
    @Test
    public void aPaletteAfterACropIsSavedIntoTheEditorsFolder() throws Exception {
        String image = png("crop.png");
        String output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop-out.jpg").getAbsolutePath();
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, launch(image, output)).setup().get();
        editor.menuFragment.cropButton.performClick();
        Intent cropScreen = shadowOf(editor).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropScreen).setup().get();
        ArrayList<View> ok = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(ok, crop.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        await(crop::isFinishing);
        shadowOf(editor).receiveResult(cropScreen, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        editor.menuFragment.paletteButton.performClick();
        Intent paletteScreen = shadowOf(editor).getNextStartedActivity();
        PaletteActivity palette = Robolectric.buildActivity(PaletteActivity.class, paletteScreen).setup().get();
        palette.save();
        assertTrue(palette.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(palette).getResultCode());
        File saved = new File(shadowOf(palette).getResultIntent().getData().getPath());
        assertEquals("testCrop", saved.getParentFile().getName());
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }

    /**
     * A reminder's picture picked (reminders, add, picture): the picker's intent survives the
     * parcel a device makes of it, and the picked picture joins the reminder.
     */
    @Test
    public void aPickedPictureJoinsTheNewReminder() throws Exception {
        String image = png("picked.png");
        RemindBoxActivity box = Robolectric.buildActivity(RemindBoxActivity.class).setup().get();
        box.findViewById(R.id.iv_menu).performClick();
        AddRemindActivity add = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.iv_picker_pic).performClick();
        Intent pickerIntent = shadowOf(add).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        pickerIntent.writeToParcel(parcel, 0); // as a device hands an intent to another activity
        parcel.setDataPosition(0);
        Intent handed = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, handed).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image))));
        assertTrue(picker.isFinishing());
        shadowOf(add).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, add.imageList.size());
        assertEquals(image, add.imageList.get(0).getLocalUrl());
    }
}
