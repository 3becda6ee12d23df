/*
 * Copies the current frame of a GLSurfaceView into an ARGB bitmap. drawSurfaceToCanvas posts the
 * pixel read to the GL thread with queueEvent, blocks on a latch until it finishes, and then draws
 * the result onto a canvas. readSurfaceBitmap reads the pixels directly, so it must itself run on
 * the thread that holds the EGL context. Both methods turn glReadPixels rows, which start at the
 * bottom, into top-down ARGB order.
 */
package app.gl.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.opengl.GLSurfaceView
import java.nio.IntBuffer
import java.util.concurrent.CountDownLatch
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

object GlScreenshot {
    @JvmStatic
    fun drawSurfaceToCanvas(view: GLSurfaceView, canvas: Canvas) {
        // Does nothing if the view is not attached to a window.
        if (view.windowToken == null) return

        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val x = 0
        val y = 0
        val width = view.width
        val height = view.height + y

        // Holds one packed int per pixel (width*height), which glReadPixels fills through mb.
        val mem = IntArray(width * height)
        val mb = IntBuffer.wrap(mem)
        mb.position(0)

        val latch = CountDownLatch(1)
        // Runs on the GL thread, where the context is current; latch.await below holds the caller
        // until mem is filled.
        view.queueEvent {
            val egl = EGLContext.getEGL() as EGL10
            egl.eglWaitGL()
            val gl = egl.eglGetCurrentContext().gl as GL10

            gl.glFinish()

            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mb)

            latch.countDown()
        }
        try {
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // Swap red and blue channels and flip the rows vertically
        val data = IntArray(width * (height - y))
        var j = 0
        while (j < height - y) {
            var i = 0
            while (i < width) {
                val pix = mem[(j + y) * width + i]
                val pb = pix shr 16 and 0xff
                val pr = pix shl 16 and 0x00ff0000
                // Swaps bits 16-23 with bits 0-7 and keeps alpha and green: 0xFF0000FF becomes
                // 0xFFFF0000.
                val pix1 = pix and 0xff00ff00.toInt() or pr or pb
                // Row j goes to row height-j-1, so the bottom GL row becomes the bitmap's top row.
                data[(height - j - 1) * width + i] = pix1
                i++
            }
            j++
        }

        val bitmap = Bitmap.createBitmap(data, width, height - y, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            // DST_ATOP keeps canvas pixels where they are opaque and shows the GL frame where the
            // canvas is transparent.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        }
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        bitmap.recycle()
    }

    @JvmStatic
    fun readSurfaceBitmap(view: GLSurfaceView): Bitmap? {
        if (view.windowToken == null) return null

        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val x = 0
        val y = 0
        val width = view.width
        val height = view.height + y

        val mem = IntArray(width * height)
        val mb = IntBuffer.wrap(mem)
        mb.position(0)

        // There is no queueEvent here, so the calling thread must have a current EGL context.
        val egl = EGLContext.getEGL() as EGL10
        egl.eglWaitGL()
        val gl = egl.eglGetCurrentContext().gl as GL10
        gl.glFinish()
        try { Thread.sleep(200) } catch (e: InterruptedException) { e.printStackTrace() }
        gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, mb)

        // Swap red and blue channels and flip the rows vertically
        val data = IntArray(width * (height - y))
        var j = 0
        while (j < height - y) {
            var i = 0
            while (i < width) {
                val pix = mem[(j + y) * width + i]
                val pb = pix shr 16 and 0xff
                val pr = pix shl 16 and 0x00ff0000
                data[(height - j - 1) * width + i] = pix and 0xff00ff00.toInt() or pr or pb
                i++
            }
            j++
        }

        // The caller owns the returned bitmap and is responsible for recycling it.
        return Bitmap.createBitmap(data, width, height - y, Bitmap.Config.ARGB_8888)
    }
}
