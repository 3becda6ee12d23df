/*
 * Stand-in for the Reconova face SDK's RecoImage: the image (luminance bytes and size) the engine reads.
 */
package com.reconova.java.model;

import com.reconova.processor.ImageHolder;

public class RecoImage {

    public byte[] imagedata;
    public int width;
    public int height;

    public static RecoImage convertToRecoImage(ImageHolder holder) {
        RecoImage image = new RecoImage();
        image.imagedata = holder.getImageData();
        image.width = holder.getWidth();
        image.height = holder.getHeight();
        return image;
    }
}
