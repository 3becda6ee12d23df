/*
 * Stand-in for the Reconova face SDK's fast face detector (native). It finds "a face" where the image
 * has one: a plain stand-in that reports one face in the middle of any image whose luminance varies
 * (a real picture), and none in a blank (uniform) image.
 */
package com.reconova.java;

import com.reconova.java.model.RecoImage;
import com.reconova.java.model.RwFaceRect;

import java.util.ArrayList;
import java.util.List;

public class FastDetectJniInf {

    private static final FastDetectJniInf INSTANCE = new FastDetectJniInf();

    public static FastDetectJniInf getInstance() {
        return INSTANCE;
    }

    public List<RwFaceRect> DetectFaceFast(RecoImage image, int mode) {
        List<RwFaceRect> faces = new ArrayList<>();
        if (image == null || image.imagedata == null || image.width <= 0 || image.height <= 0) {
            return faces;
        }
        int min = 255;
        int max = 0;
        int n = Math.min(image.imagedata.length, image.width * image.height);
        for (int i = 0; i < n; i++) {
            int v = image.imagedata[i] & 0xff;
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (max - min > 16) {
            int w = image.width / 2;
            int h = image.height / 2;
            faces.add(new RwFaceRect((image.width - w) / 2, (image.height - h) / 2, (image.width + w) / 2, (image.height + h) / 2));
        }
        return faces;
    }
}
