package com.elnoren.reader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows an image of a book full screen (the file given as "path"); a tap closes it. */
public class ReaderImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(0xFF000000);
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        image.setOnClickListener(v -> finish());
        setContentView(image);
    }
}
