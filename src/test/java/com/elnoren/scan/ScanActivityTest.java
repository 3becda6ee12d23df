/*
 * Checks ScanActivity's two ways of producing a code: typing it into its manual-entry form, or
 * decoding it from a still picture with the static decode(Bitmap). The first test enables input
 * through ScanOptions, finds the form's field and confirm button by walking the content view, and
 * expects the trimmed text back as an OK result. The second renders a real QR code with ZXing into
 * a bitmap and also expects null from a blank bitmap.
 */
package com.elnoren.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The code scanner that check-in and the web scan call open. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Test
    public void aTypedCodeGoesBackAsTheScanResult() {
        ScanOptions options = new ScanOptions.Builder().inputEnabled(true).setEnabled(false).build();
        Intent intent = new Intent().putExtra(ScanActivity.EXTRA_OPTIONS, options);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // The form is taken as the first child of android.R.id.content; its field is found by type
        // and its button by the label "确定", since the test uses no view ids.
        ViewGroup form = (ViewGroup) root.getChildAt(0);
        EditText input = null;
        Button ok = null;
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof EditText) {
                input = (EditText) child;
            } else if (child instanceof Button && "确定".contentEquals(((Button) child).getText())) {
                ok = (Button) child;
            }
        }
        // The surrounding spaces check trimming: " SIGN-42 " must come back as "SIGN-42".
        input.setText(" SIGN-42 ");
        ok.performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("SIGN-42", shadow.getResultIntent().getStringExtra(ScanActivity.EXTRA_RESULT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureIsReadOnlyWhenItHoldsACode() throws Exception {
        // Encoding at 200x200 gives a BitMatrix the same size as the bitmap, so each matrix cell
        // maps onto exactly one pixel with no scaling.
        BitMatrix matrix = new QRCodeWriter().encode("https://sign.example/s?id=7", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // A true cell is a dark module; this loop turns the matrix into a black-on-white
                // ARGB image that decode can read.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals("https://sign.example/s?id=7", ScanActivity.decode(bitmap));
        // A freshly created 50x50 bitmap holds no pattern, so decode must return null rather than
        // throw.
        assertNull(ScanActivity.decode(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
    }
}
