/*
 * Turns 16-bit PCM audio into AMR files. encodeToAmr, which convertToAmr calls, streams a file
 * through the AmrEncoder library in 320-byte chunks. It writes the "#!AMR\n" header first unless
 * MRB output is asked for. encodePcmToAmr instead reads the file through PcmInputStream and lets
 * writeAmrStream encode it with the platform's AmrInputStream. On every path, errors are printed
 * and not rethrown, so callers get no failure signal.
 */
package app.speech;

import android.media.AmrInputStream;

import io.kvh.media.amr.AmrEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AudioFileConverter {

    public static void encodeToAmr(File wavFile, File amrFile) {
        try (FileInputStream fis = new FileInputStream(wavFile);
                OutputStream fos = new FileOutputStream(amrFile)) {

            encodeAmr(fis, fos, false);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void encodePcmToAmr(File pcmFile, File amrFile) {
        FileInputStream fis = null;
        try {
            // The file is read through PcmInputStream, whose read reduces each chunk it takes from
            // disk before writeAmrStream encodes it.
            fis = new PcmInputStream(pcmFile);

            writeAmrStream(fis, amrFile);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void convertToAmr(File wavFile, File amrFile) {
        encodeToAmr(wavFile, amrFile);
    }

    public static void encodeAmr(InputStream ins, OutputStream os, boolean isOutputMrb) {

        try {
            // The init call here pairs with the exit call after the loop, so every encode in
            // between runs on a started encoder.
            AmrEncoder.init(0);

            if (!isOutputMrb) {
                os.write("#!AMR\n".getBytes());
            }

            // 320 bytes are 160 little-endian 16-bit samples, which is one 20 ms frame at 8000 Hz,
            // the frame size AMR-NB encodes.
            byte[] buffer = new byte[320];
            int r = -1;
            // A short final read still encodes a full frame, padded with zeros.
            while ((r = ins.read(buffer, 0, buffer.length)) > 0) {
                Arrays.fill(buffer, r, buffer.length, (byte) 0);
                short[] spx = new short[160];
                ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(spx);
                byte[] out = new byte[spx.length * 2];
                // MR122 is the 12.2 kbit/s mode, and its enum ordinal is passed as the encoder's
                // mode number.
                AmrEncoder.Mode mode = AmrEncoder.Mode.MR122;
                int nbByte = AmrEncoder.encode(mode.ordinal(), spx, out);
                // Only the byte count the encoder reports is written, so a zero or negative count
                // writes nothing for that frame.
                if (nbByte > 0) {
                    byte[] dst = new byte[nbByte];
                    System.arraycopy(out, 0, dst, 0, nbByte);
                    os.write(dst, 0, nbByte);
                }
            }

            AmrEncoder.exit();
            os.close();
            ins.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void writeAmrStream(InputStream wavStream, File amrFile) {

        try (AmrInputStream amrStream = new AmrInputStream(wavStream);
                OutputStream fos = new FileOutputStream(amrFile)) {
            byte[] tmp = new byte[4096];

            // These six bytes spell the "#!AMR\n" magic header, after which the stream supplies
            // only encoded frames.
            fos.write('#');
            fos.write('!');
            fos.write('A');
            fos.write('M');
            fos.write('R');
            fos.write('\n');
            while (true) {
                int read = amrStream.read(tmp);
                // A return of 0 or -1 from the AMR stream ends the copy.
                if (read <= 0) {
                    break;
                }
                fos.write(tmp, 0, read);
            }
            fos.close();
            amrStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
