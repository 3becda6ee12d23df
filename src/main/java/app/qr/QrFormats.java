package app.qr;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/** The barcode formats the scanner decodes: QR and data matrix codes, and product (book) barcodes. */
public final class QrFormats {

    private QrFormats() {}

    /** Formats tried on a picture as it is. */
    public static Collection<BarcodeFormat> getDecodeFormats() {
        return Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39);
    }

    /** Formats tried again on the rotated picture (2D codes only). */
    public static Collection<BarcodeFormat> getRotatedDecodeFormats() {
        return Collections.singletonList(BarcodeFormat.QR_CODE);
    }
}
