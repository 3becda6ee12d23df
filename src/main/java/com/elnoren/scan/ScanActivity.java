/*
 * Builds its screen in code from the ScanOptions in the intent, using defaults when none are
 * given. It then gets a picture from the camera app or a content picker through
 * startActivityForResult. onActivityResult turns the picture into a Bitmap, decode runs ZXing over
 * its pixels, and onCodeRead beeps if asked and returns the text through setResult. Typed input
 * skips decoding and goes straight to onCodeRead.
 */
package com.elnoren.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code or bar code from a photo taken with the camera or a picture of the album, or
 * takes it typed in, as the options ("options") allow; the text goes back as "SCAN_RESULT".
 */
public class ScanActivity extends Activity {

    public static final String EXTRA_OPTIONS = "options";
    public static final String EXTRA_RESULT = "SCAN_RESULT";
    /**
     * The two request codes tell onActivityResult which source the returned picture came from.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_ALBUM = 2;

    /**
     * Never null once onCreate has run, because a missing extra is replaced by defaults.
     */
    public ScanOptions options;
    public TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (ScanOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        if (options == null) {
            options = new ScanOptions();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 16 dp to pixels. For example, a density of 2.0 gives 32 px of padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(this);
        messageView.setText("将二维码或条形码拍照识别");
        root.addView(messageView);
        Button camera = new Button(this);
        camera.setText("拍照扫码");
        camera.setOnClickListener(v -> startCamera());
        root.addView(camera);
        if (options.albumEnabled) {
            Button album = new Button(this);
            album.setText("从相册选择");
            album.setOnClickListener(v -> startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM));
            root.addView(album);
        }
        if (options.inputEnabled) {
            final EditText input = new EditText(this);
            input.setHint("输入编码");
            root.addView(input);
            Button ok = new Button(this);
            ok.setText("确定");
            ok.setOnClickListener(v -> {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    onCodeRead(text);
                }
            });
            root.addView(ok);
        }
        setContentView(root);
        // A saved state exists only when the activity is recreated, so the camera is launched
        // automatically on the first start alone.
        if (options.enabled && savedInstanceState == null) {
            startCamera();
        }
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns null when no app handles image capture. Starting the intent anyway would throw
        // ActivityNotFoundException, so a message is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            messageView.setText("没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick, or a result without data, leaves the screen as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            // Image capture without an output URI returns only a small thumbnail in the "data"
            // extra, and that thumbnail is what gets decoded.
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
            bitmap = loadBitmap(data.getData());
        }
        // The bitmap is still null when loading failed or the request code matched neither branch.
        // decode then returns null and the not-found message appears.
        String text = decode(bitmap);
        if (text != null) {
            onCodeRead(text);
        } else {
            messageView.setText("未识别到二维码或条形码");
        }
    }

    private Bitmap loadBitmap(Uri uri) {
        // The stream is closed even when decoding fails. Any failure opening or reading the URI
        // gives null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the code in the picture, or null when there is none. */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row with a stride of width. For example, 640×480 needs
        // 307,200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing search more thoroughly at the cost of speed. CHARACTER_SET tells
        // it to read the payload bytes as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // HybridBinarizer turns luminance into black and white, and MultiFormatReader tries
            // every format it supports. Its decode declares only NotFoundException, which is
            // caught below.
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private void onCodeRead(String text) {
        if (options.beepEnabled) {
            // Plays a 150 ms beep at volume 80 of 100 on the notification stream.
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        // The result is set before any finish so the caller receives it. Without autoFinish, a
        // later read replaces it, and whichever result was set last is delivered when the activity
        // closes.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        if (options.autoFinish) {
            finish();
        } else {
            messageView.setText(text);
        }
    }
}
