/*
 * Holds one camera preview frame's bytes, size, rotation, format and camera side.
 */
package exam.face.frame;

import android.hardware.Camera;

/**
 * 预览帧数据
 */
public class PreviewFrame {
    public byte[] data;
    public Camera.Size size;
    public int rotation;
    public int format;
    public boolean frontCamera;
}
