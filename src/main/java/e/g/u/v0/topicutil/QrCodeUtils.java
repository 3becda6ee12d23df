/*
 * Builds QR code bitmaps with ZXing for the app's different payloads. The create methods prepare
 * the payload text and hand it to one of two encoders. For user info that text is a prefixed id,
 * and for groups it is a small JSON object that is encrypted, encoded through ImageLoader2 and put
 * behind the group and URL prefixes. encodeQrBitmap draws the writer's matrix at whatever size it
 * returns. encodeQrBitmapWithHints sets UTF-8 and high error correction and crops the margin with
 * trimMatrix before drawing. The create methods return null instead of throwing when encoding
 * fails.
 */
package e.g.u.v0.topicutil;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.util2.ImageLoader2;
import app.net.http2.StringUtils3;

import java.util.Hashtable;

public class QrCodeUtils {
    public static final String URL_PREFIX = "qr.example/other/app/10050.html?d=";

    public static final String GROUP_PREFIX = "GROUP:";
    public static final String SIGNIN_PREFIX = "SIGNIN:";//签到二维码前缀
    public static final String USER_INFO_PREFIX = "userInfoQR:";
    public static final String USER_INVITE_CODE_PREFIX = "userInviteCodeQR:";
    public static final String SEAT_PREFIX = "seatQR:";
    public static final String WEIXIN_URL = "http://weixin.qq.com/q";
    /** 智慧教室的前缀 */
    public static final String INTELLIGENT_CLASSROOM_PREFIX = "INTELLIGENT_CLASSROOM:";
    public static int index = 0;



    public static Bitmap createGroupQrCode(String uuid, long tag, int qrSize) {

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(toJsonField("c", uuid));
        builder.append(toJsonField("t", tag + ""));
        // Each toJsonField call ends with a comma, so the last one is removed before the object is
        // closed; uuid "ab" and tag 5 give {"c":"ab","t":"5"}, with the tag stored as a string.
        builder.deleteCharAt(builder.length() - 1);
        builder.append("}");

        String s = builder.toString();
        Bitmap bitmap = null;
        try {
            // The JSON is encrypted first and the ciphertext is then encoded, so the scanned text
            // is GROUP_PREFIX, then URL_PREFIX, then the encoded ciphertext, and a reader can
            // recognise the group prefix before touching the rest.
            s = ImageLoader2.encode(ImageLoader2.encrypt("YOUR_KEY", s));
            s = GROUP_PREFIX + URL_PREFIX + s;
            bitmap = encodeQrBitmap(s,qrSize);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Encodes the text unchanged at the requested size; the catch also covers runtime exceptions,
     * which encodeQrBitmap lets through because it only catches WriterException.
     */
    public static Bitmap createQrCodeSafe(String uuid,int qrSize) {
        Bitmap bitmap = null;
        try {
            bitmap = encodeQrBitmap(uuid,qrSize);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Uses the hinted encoder with a square size, but the cropped result is usually smaller than
     * qrSize because the margin is trimmed off.
     */
    public static Bitmap createQrCodeHinted(String uuid, int qrSize) {
        Bitmap bitmap = null;
        try {
            bitmap = encodeQrBitmapWithHints(uuid,qrSize,qrSize);
        } catch (Exception e) {

        }
        return bitmap;
    }


    public static Bitmap createUserInfoQrCode(String uid, int qrSize) {
        Bitmap bitmap = null;
        try {
            bitmap = encodeQrBitmap(USER_INFO_PREFIX + uid,qrSize);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * The width and height are read back from the matrix after encoding, because the writer's
     * matrix size may differ from the requested qrSize, and the pixel buffer must match the
     * matrix.
     */
    public static Bitmap encodeQrBitmap(String value, int qrSize) {
        int width = qrSize;
        int height = qrSize;

        Bitmap bitmap = null;
        try {
            com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
            com.google.zxing.common.BitMatrix matrix = writer.encode(value, BarcodeFormat.QR_CODE,width,height);
            width = matrix.getWidth();
            height = matrix.getHeight();
            // pixels
            int[] pixels = new int[width * height];
            // set buffer
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules become opaque black and the rest opaque white; the buffer is
                        // row-major, index y * width + x, matching the stride passed to setPixels.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns "name":"value", with a trailing comma that callers must strip after the last field;
     * name "c" and value "ab" give "c":"ab",. An empty name yields "", so that field is left out.
     */
    public static String toJsonField(String name, String value) {
        if (StringUtils3.isEmpty(name))
            return "";

        return new StringBuilder().append("\"").append(name).append("\":\"")
                .append(value).append("\",").toString();
    }


    public static Bitmap encodeQrBitmapWithHints(String value, int widthPixels,int heightPixels) {
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII payloads be encoded, and level H lets a reader recover about
            // 30% damaged codewords.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION,ErrorCorrectionLevel.H);//容错级别

            com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();

            com.google.zxing.common.BitMatrix matrix = writer.encode(value, BarcodeFormat.QR_CODE,widthPixels,heightPixels,hints);
            // Cropping to the dark area removes the margin the writer adds around the code, so the
            // bitmap is sized by the code itself rather than by the requested pixels.
            matrix = trimMatrix(matrix);
            widthPixels = matrix.getWidth();
            heightPixels = matrix.getHeight();
            // pixels
            int[] pixels = new int[widthPixels * heightPixels];
            // set buffer
            for (int y = 0; y < heightPixels; y++) {
                for (int x = 0; x < widthPixels; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPixels + x] = 0xff000000;
                    } else {
                        pixels[y * widthPixels + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPixels, 0, 0, widthPixels, heightPixels);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * getEnclosingRectangle gives left, top, width and height of the box around set bits. The copy
     * is one wider and taller than that box, so rec {4, 4, 21, 21} gives a 22x22 matrix copied
     * from source columns and rows 4 through 25.
     */
    public static com.google.zxing.common.BitMatrix trimMatrix(com.google.zxing.common.BitMatrix matrix) {
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;

        com.google.zxing.common.BitMatrix resMatrix = new com.google.zxing.common.BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }
}
