/*
 * Stand-in for BoofCV's detector factory; see QrCodeDetector.
 */
package boofcv.factory.fiducial;

import boofcv.abst.fiducial.QrCodeDetector;

public class FactoryFiducial {

    public static <T> QrCodeDetector<T> qrcode(ConfigQrCode config, Class<T> imageType) {
        return new QrCodeDetector<>();
    }
}
