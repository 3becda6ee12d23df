package app.gl.capture;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Java form of GlScreenshot.kt (the build compiles Java only): reads the current frame of a GL view.
 * Holds the one member the Java callers use.
 */
public final class GlScreenshot {

    private GlScreenshot() {
    }

    /** Called on the view's GL thread (from onDrawFrame), where its context is current. */
    public static Bitmap readSurfaceBitmap(GLSurfaceView view) {
        if (view.getWindowToken() == null) return null;
        int width = view.getWidth();
        int height = view.getHeight();
        int[] mem = new int[width * height];
        IntBuffer mb = IntBuffer.wrap(mem);
        mb.position(0);

        EGL10 egl = (EGL10) EGLContext.getEGL();
        egl.eglWaitGL();
        GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
        gl.glFinish();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mb);

        // RGBA bytes read as 0xAABBGGRR become 0xAARRGGBB; GL rows run bottom up, so they are flipped.
        int[] data = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pix = mem[j * width + i];
                int pb = pix >> 16 & 0xff;
                int pr = pix << 16 & 0x00ff0000;
                data[(height - j - 1) * width + i] = pix & 0xff00ff00 | pr | pb;
            }
        }
        return Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
    }
}
