/*
 * Decodes an animated image stream into an ordered list of frames, each pairing a drawable with
 * that frame's delay from the decoder. The constructor reads the whole stream through the decoder
 * first. For each frame index it then takes the bitmap, optionally scales it to a square, wraps it
 * in a drawable and appends it.
 */
package com.elnoren.mobile.chat.widget.gif;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import app.core.main.chat.widget.gif.FileCleaner;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * gif的文件转Bitmap集合形式的数据源
 */
public class GifDatas extends ArrayList<GifDatas.Frame> {

    public GifDatas(InputStream inputStream, int size) {
        FileCleaner decoder = new FileCleaner();
        decoder.read(inputStream);
        Bitmap image;
        Bitmap b;
        Frame frame;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            image = decoder.getFrame(i);
            // A size of zero or less keeps the decoded dimensions; for example, a size of 64 turns
            // a 120x80 frame into 64x64 without keeping its aspect ratio.
            if (size > 0) {
                image = getNewBitmap(image, size, size);
            }
            b = image;
            BitmapDrawable d = new BitmapDrawable(b);
            // Bounds match the bitmap's own pixel size, so the drawable paints the whole frame
            // when drawn without further setup.
            d.setBounds(0, 0, b.getWidth(), b.getHeight());
            frame = new Frame(d, decoder.getDelay(i));
            add(frame);
        }
    }

    private Bitmap getNewBitmap(Bitmap image, int newWidth, int newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors are computed per axis, so a 120x80 source scaled to 64 gets about 0.533
        // horizontally and 0.8 vertically.
        float scaleX = ((float) newWidth) / width;
        float scaleY = ((float) newHeight) / height;
        matrix.postScale(scaleX, scaleY);
        Bitmap newbm = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
        // createBitmap may hand back the source itself when no scaling is needed
        if (newbm != image) {
            // The source is released only when a different bitmap was produced, because recycling
            // the returned bitmap would leave the frame unusable.
            image.recycle();
        }
        return newbm;
    }

    public static class Frame {
        public BitmapDrawable drawable;
        public int duration;

        public Frame(BitmapDrawable drawable, int duration) {
            this.drawable = drawable;
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }

        public BitmapDrawable getDrawable() {
            return drawable;
        }
    }
}
