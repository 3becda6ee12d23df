/*
 * Static helpers for QR work: open the scanning screen for a result, draw text as a
 * black-and-white QR bitmap, and read a QR code from an image file. File decoding first loads a
 * downsampled bitmap and tries a BoofCV detector. It then falls back to ZXing, which tries the
 * image as it is and, if that fails, once more turned a quarter turn with a second format list.
 * Every method catches its own errors and returns null on failure, or starts nothing in the case
 * of the launchers.
 */
package app.qr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import boofcv.alg.fiducial.qrcode.QrCode;
import boofcv.factory.fiducial.ConfigQrCode;
import boofcv.struct.image.GrayU8;

import boofcv.abst.fiducial.QrCodeDetector;
import boofcv.android.ConvertBitmap;
import boofcv.concurrency.BoofConcurrency;
import boofcv.factory.fiducial.FactoryFiducial;

import com.elnoren.scan.ScanActivity;
import com.elnoren.scan.ScanOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QrUtils {
    // 开始默认的扫码
    public static void startScan(Activity activity, int requestCode){
        QrUtils.startScanActivity(activity, requestCode, null);
    }

    /**
     * The file is read twice. The first pass reads only the dimensions, and the second decodes
     * with a power-of-two sample size chosen from the shorter side. For a 3000x4000 photo the
     * shorter side, 3000, passes only the 2400 threshold, so inSampleSize is 2 and the bitmap
     * comes back at about 1500x2000. Later thresholds overwrite earlier ones, so a shorter side of
     * 6000 gives 4. Returns null when the file can't be decoded or anything throws.
     */
    public static Bitmap decodeBitmapFile(String file) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With this flag set, decodeFile fills only outWidth and outHeight and returns no
            // pixels.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565; // 默认是Bitmap.Config.ARGB_8888
            bmp = BitmapFactory.decodeFile(file, opts);
            double size = Math.min(opts.outWidth, opts.outHeight);
            opts.inSampleSize = 1;
            if(size >= 2400.0) opts.inSampleSize = 2;
            if(size >= 5600.0) opts.inSampleSize = 4;
            if(size >= 12000.0) opts.inSampleSize = 8;
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(file, opts);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bmp;
    }

    // 开始自定义的扫码
    public static void startScanWithOptions(Activity activity, int requestCode, ScanOptions options){
        QrUtils.startScanActivity(activity, requestCode, options);
    }

    // 开始默认的扫码
    public static void startScan(Fragment fragment, int requestCode){
        QrUtils.startScanActivity(fragment, requestCode, null);
    }

    // 开始自定义的扫码
    public static void startScanWithOptions(Fragment fragment, int requestCode, ScanOptions options){
        QrUtils.startScanActivity(fragment, requestCode, options);
    }

    // 开始扫码
    public static void startScanActivity(Object caller, int requestCode, ScanOptions options){
        Intent intent = null;
        try {
            if(caller instanceof Activity){
                intent = new Intent((Activity) caller, ScanActivity.class);
            } else if(caller instanceof Fragment){
                intent = new Intent(((Fragment)caller).getContext(), ScanActivity.class);
            }
            if(intent != null) {
                if(options != null) intent.putExtra("options", options);
                if(caller instanceof Activity){
                    ((Activity) caller).startActivityForResult(intent, requestCode);
                } else if(caller instanceof Fragment){
                    ((Fragment) caller).startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 制作二维码
    public static Bitmap createQrBitmap(String text, int imgSize){
        // The pixel array uses the matrix's own width and height rather than imgSize. Each set
        // module becomes black and each clear one white, stored row by row at index
        // row*width+column. Returns null if encoding throws.
        Bitmap bitmap = null;
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, imgSize, imgSize);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for(int i = 0; i < height; i++){
                for(int j = 0; j < width; j++){
                    // get takes x first, so j is the column and i is the row.
                    if(matrix.get(j, i)){
                        pixels[i * width + j] = Color.BLACK;
                    } else {
                        pixels[i * width + j] = Color.WHITE;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 快速解析二维码文件
    public static Result decodeQrFile(String file){
        Bitmap srcBmp = QrUtils.decodeBitmapFile(file);
        if(srcBmp == null || srcBmp.isRecycled()) return null;
        // 第一种解析库
        try {
            // First decoder. A NoClassDefFoundError clears the concurrency flag, and decoding then falls
            // back to the second library.
            GrayU8 gray = ConvertBitmap.bitmapToGray(srcBmp, (GrayU8) null, (byte[]) null);
            // A null config gives BoofCV's default QR settings. Only the first detection is used,
            // wrapped in a ZXing Result with no corner points, so callers get the same result type
            // from either library.
            QrCodeDetector<GrayU8> detector = FactoryFiducial.qrcode((ConfigQrCode) null, GrayU8.class);
            detector.process(gray);
            List<QrCode> list = detector.getDetections();
            if(!list.isEmpty()){
                QrCode mark = list.get(0);
                return new Result(mark.message, mark.rawbits, new ResultPoint[0], BarcodeFormat.QR_CODE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // The flag is static, so it stays off for every later BoofCV call in the process.
            if(e instanceof NoClassDefFoundError) BoofConcurrency.USE_CONCURRENT = false;
        }
        // 第二种解析库
        return QrUtils.decodeBitmap(srcBmp);
    }

    // 解析失败时把图像旋转后再解析一次
    public static Result decodeBitmap(Bitmap srcBmp){
        Result qrResult = null;
        if(srcBmp == null || srcBmp.isRecycled()) return qrResult;
        try {
            // The hints limit ZXing to the formats from QrFormats.getDecodeFormats(). The rotated
            // retry uses the separate list in decodePixels.
            Map<DecodeHintType, Object> hints = new HashMap<>();
            Vector<BarcodeFormat> vector = new Vector<>();
            vector.addAll(QrFormats.getDecodeFormats());
            hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
            int width = srcBmp.getWidth();
            int height = srcBmp.getHeight();
            // Holds the whole image as ARGB ints. Together with the rotated copy, this needs two
            // int arrays of width*height.
            int[] pixels = new int[width * height];
            srcBmp.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            qrResult = QrUtils.decodeWithHints(hints, new BinaryBitmap(new HybridBinarizer(source)));
            if(qrResult == null) {
                // Quarter turn clockwise: source row i, column j lands in row j, column height-1-i
                // of an image that is height wide and width tall. With width 3 and height 2, pixel
                // (row 0, column 0) goes to index 0*2+2-0-1 = 1, the top right of the 2-wide
                // result. This is why width and height are swapped in the call below.
                int[] rotated = new int[width * height];
                for(int i = 0; i < height; i++){
                    for(int j = 0; j < width; j++){
                        rotated[j * height + height - i - 1] = pixels[i * width + j];
                    }
                }
                qrResult = QrUtils.decodePixels(height, width, rotated);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return qrResult;
    }

    // 解析给定像素数据
    public static Result decodePixels(int width, int height, int[] pixels){
        // Expects ARGB ints laid out row by row, with width*height entries; returns null on any
        // failure.
        Result qrResult = null;
        try {
            Map<DecodeHintType, Object> hints = new HashMap<>();
            Vector<BarcodeFormat> vector = new Vector<>();
            vector.addAll(QrFormats.getRotatedDecodeFormats());
            hints.put(DecodeHintType.POSSIBLE_FORMATS, vector);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            qrResult = QrUtils.decodeWithHints(hints, new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return qrResult;
    }

    // 对自定义hints解析二维码
    public static Result decodeWithHints(Map<DecodeHintType, Object> hints, BinaryBitmap binary){
        Result qrResult = null;
        try {
            // A new reader is made for each call. decodeWithState keeps the hints set just above,
            // and a miss arrives as a thrown exception that becomes null here.
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            qrResult = reader.decodeWithState(binary);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return qrResult;
    }
}
