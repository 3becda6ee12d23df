/*
 * Stand-in for the Reconova face SDK's ImageHolder (the proprietary face engine is not available):
 * a grey-scale (luminance) image buffer handed to the face engine stand-in.
 */
package com.reconova.processor;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageHolder {

    private byte[] imageData;
    private int width;
    private int height;
    private int ratio;

    public ImageHolder(byte[] imageData, int width, int height, int ratio) {
        this.imageData = imageData;
        this.width = width;
        this.height = height;
        this.ratio = ratio;
    }

    /** The luminance of each pixel of bitmap, row by row. */
    public static ImageHolder createFromBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] luma = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luma[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        return new ImageHolder(luma, w, h, 1);
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public int getRatio() {
        return ratio;
    }

    public void release() {
        imageData = null;
    }
}
