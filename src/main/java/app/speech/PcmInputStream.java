package app.speech;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads twice the requested bytes from the file and keeps at most half. The scratch buffer is
 * grown whenever a read needs more room than it has.
 */
public class PcmInputStream extends FileInputStream {
    public byte[] buffer;

    public PcmInputStream(String path) throws FileNotFoundException {
        super(path);
    }

    public PcmInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        if (buffer == null || buffer.length < len * 2) {
            buffer = new byte[len * 2];
        }
        // The length is doubled and the scratch buffer is filled from its start; the offset
        // applies only to the destination array.
        int count = super.read(buffer, 0, len * 2);
        if (count == -1) {
            return -1;
        }
        count /= 2;
        // Copies the first half of each 4-byte group, so every other 16-bit sample is kept. For
        // example, with count 4, bytes 0,1 and 4,5 become output 0..3.
        for (int i = 0; i < count - 1; i += 2) {
            buf[offset + i] = buffer[i * 2];
            buf[offset + i + 1] = buffer[i * 2 + 1];
        }
        return count;
    }
}
