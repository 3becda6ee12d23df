/*
 * Stand-in for BoofCV's QR detector settings; the stand-in detector has none.
 */
package boofcv.factory.fiducial;

public class ConfigQrCode {
}
