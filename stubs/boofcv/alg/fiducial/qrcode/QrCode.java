/*
 * Stand-in for BoofCV's detected QR code: its text and raw bits.
 */
package boofcv.alg.fiducial.qrcode;

public class QrCode {

    public String message;
    public byte[] rawbits;
}
