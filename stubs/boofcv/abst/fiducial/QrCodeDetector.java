/*
 * Stand-in for BoofCV's QR code detector. It detects nothing: the app then decodes with ZXing,
 * its second decoder (see QrUtils.decodeQrFile).
 */
package boofcv.abst.fiducial;

import java.util.Collections;
import java.util.List;

import boofcv.alg.fiducial.qrcode.QrCode;

public class QrCodeDetector<T> {

    public void process(T image) {
    }

    public List<QrCode> getDetections() {
        return Collections.emptyList();
    }
}
