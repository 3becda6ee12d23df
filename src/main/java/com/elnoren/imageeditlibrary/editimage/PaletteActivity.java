package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.imageeditlibrary.editimage.view.MainColorSelectorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 色盘: lays the picture ("inputUrl") on a chosen colour, so its transparent parts take that colour, and writes
 * the result as a png into "outputUrl" (a folder gets a new file); the result intent's data is the new file.
 */
public class PaletteActivity extends AppCompatActivity {

    private Bitmap source;
    private int color = Color.WHITE;
    private ImageView preview;
    private Uri outputUri;

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, PaletteActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, EditImageActivity.REQUEST_PALETTE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri inputUri = getIntent().getParcelableExtra("inputUrl");
        outputUri = getIntent().getParcelableExtra("outputUrl");
        if (inputUri != null) {
            try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                source = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
        }
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new ImageView(this);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        MainColorSelectorView selector = new MainColorSelectorView(this);
        selector.setOnColorSelector(c -> {
            color = c;
            preview.setImageBitmap(compose());
        });
        root.addView(selector);
        TextView done = new TextView(this);
        done.setText(android.R.string.ok);
        done.setGravity(Gravity.CENTER);
        done.setOnClickListener(v -> save());
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        preview.setImageBitmap(compose());
    }

    /** The picture over the chosen colour. */
    Bitmap compose() {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(source, 0, 0, null);
        return result;
    }

    void save() {
        File file = outputUri != null && outputUri.getPath() != null ? new File(outputUri.getPath())
                : new File(getCacheDir(), "palette");
        if (file.isDirectory() || file.getPath().endsWith("/") || !file.getName().contains(".")) {
            file.mkdirs();
            file = new File(file, "palette" + System.currentTimeMillis() + ".png");
        }
        try (OutputStream os = new FileOutputStream(file)) {
            compose().compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
