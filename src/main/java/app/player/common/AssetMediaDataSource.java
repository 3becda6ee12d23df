/*
 * Serves an asset file to the player from memory: getSize reads the whole descriptor stream into a
 * byte array on its first call, and readAt copies slices out of that array. The static open method
 * resolves a Uri through the application's content resolver and wraps the resulting descriptor.
 * readAt reads only from the array that getSize fills, so getSize has to run first. close releases
 * the descriptor and drops the buffer.
 */
package app.player.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class AssetMediaDataSource implements IMediaDataSource {

    public AssetFileDescriptor descriptor;
    public byte[] data;

    public AssetMediaDataSource(AssetFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Reads in 1 KB chunks until read returns -1, so the entire asset ends up held in memory at
     * once.
     */
    private byte[] readStream(InputStream ins) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int count;
        byte[] buffer = new byte[1024];
        while ((count = ins.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
        }
        return bos.toByteArray();
    }

    @Override
    public void close() throws IOException {
        if (descriptor != null) {
            descriptor.close();
        }
        descriptor = null;
        data = null;
    }

    @Override
    public long getSize() throws IOException {
        if (data == null) {
            data = readStream(descriptor.createInputStream());
        }
        return data.length;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // A position at or past the end signals end of data with -1.
        if (position >= data.length) {
            return -1;
        }
        // Clamps a read that reaches the end to the bytes remaining. For example, with 100 bytes
        // of data, position 90 and size 20, size becomes 10. The result is then capped at the
        // buffer's length.
        if (position + size >= data.length) {
            size = (int) (data.length - position);
            if (size > buffer.length) {
                size = buffer.length;
            }
        }
        System.arraycopy(data, (int) position, buffer, offset, size);
        return size;
    }

    public static AssetMediaDataSource open(final Context context, final Uri uri) {
        try {
            AssetFileDescriptor descriptor =
                    context.getApplicationContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            return new AssetMediaDataSource(descriptor);
        } catch (FileNotFoundException e) {
            // A Uri that cannot be opened yields null rather than an exception, so callers must
            // check the result.
            e.printStackTrace();
            return null;
        }
    }
}
