package com.elnoren.facedetection.rw.util;

/**
 * Shrinks and turns camera preview frames (NV21) into the smaller frame the face engine reads.
 */
public final class CameraYuvUtil {

    private CameraYuvUtil() {
    }

    /**
     * Scales the NV21 frame src (srcWidth x srcHeight) to dstWidth x dstHeight (nearest pixel), turned by
     * rotation degrees (0, 90, 180, 270) and mirrored when mirror is set, into dst (NV21, at least
     * dstWidth * dstHeight * 3 / 2 bytes). For 90 and 270 the output is dstHeight wide and dstWidth high.
     */
    public static void compressNV21(byte[] src, int srcWidth, int srcHeight, byte[] dst,
                                    int dstWidth, int dstHeight, int rotation, boolean mirror) {
        int outW = (rotation % 180 == 0) ? dstWidth : dstHeight;
        int outH = (rotation % 180 == 0) ? dstHeight : dstWidth;
        int srcFrame = srcWidth * srcHeight;
        int dstFrame = outW * outH;
        for (int oy = 0; oy < outH; oy++) {
            for (int ox = 0; ox < outW; ox++) {
                // position in the scaled, unrotated frame
                int sx;
                int sy;
                switch (rotation) {
                    case 90:
                        sx = oy;
                        sy = dstHeight - 1 - ox;
                        break;
                    case 180:
                        sx = dstWidth - 1 - ox;
                        sy = dstHeight - 1 - oy;
                        break;
                    case 270:
                        sx = dstWidth - 1 - oy;
                        sy = ox;
                        break;
                    default:
                        sx = ox;
                        sy = oy;
                        break;
                }
                if (mirror) {
                    sx = dstWidth - 1 - sx;
                }
                int px = sx * srcWidth / dstWidth;
                int py = sy * srcHeight / dstHeight;
                dst[oy * outW + ox] = src[py * srcWidth + px];
                if ((ox & 1) == 0 && (oy & 1) == 0) {
                    int uvSrc = srcFrame + (py / 2) * srcWidth + (px & ~1);
                    int uvDst = dstFrame + (oy / 2) * outW + ox;
                    if (uvSrc + 1 < src.length && uvDst + 1 < dst.length) {
                        dst[uvDst] = src[uvSrc];
                        dst[uvDst + 1] = src[uvSrc + 1];
                    }
                }
            }
        }
    }
}
