package com.elnoren.mobile.ocr;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the text-recognition screen of an image ("image_path" extra): no OCR engine is
 * served to this build, so it shows the picked image and says that recognition is not available.
 */
public class OcrCropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView hint = new TextView(this);
        hint.setText("文字识别不可用");
        hint.setGravity(Gravity.CENTER);
        content.addView(hint);
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        String path = getIntent().getStringExtra("image_path");
        if (path != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
    }
}
