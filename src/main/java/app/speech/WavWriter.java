/*
 * Wraps a raw PCM file in a WAV container by writing a header and then the file's bytes unchanged.
 * The file is read twice: first to count its bytes for the header's size fields, then to copy the
 * audio after the header.
 */
package app.speech;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class WavWriter {
    public static void pcmToWav(File pcm, File wav) throws Exception {

        FileInputStream in = null;
        FileOutputStream out = null;

        long totalAudioLen;
        long totalDataLen;

        byte[] data = new byte[1024 * 1000];
        int totalSize;
        try {
        in = new FileInputStream(pcm);
        out = new FileOutputStream(wav);
        totalSize = 0;
        int count = in.read(data);
        while (count != -1) {
            totalSize += count;
            count = in.read(data);
        }
        in.close();

        totalAudioLen = totalSize;
        // The RIFF size counts the 36 header bytes after that field plus the data, so 64000 PCM
        // bytes give 64036.
        totalDataLen = totalAudioLen + 36;

        WavHeader header = new WavHeader();
        header.riffSize = (int) totalDataLen;
        header.fmtSize = 16;
        header.sampleRate = 16000;
        header.bitsPerSample = 16;
        header.numChannels = 1;
        header.audioFormat = 1;
        // Mono 16-bit audio gives 2 bytes per frame, and at 16000 Hz that is a byte rate of 32000.
        header.blockAlign = (short) (header.numChannels * header.bitsPerSample / 8);
        header.byteRate = (header.blockAlign * header.sampleRate);
        header.dataSize = totalSize;
        byte[] h = header.toByteArray();
        out.write(h, 0, h.length);

        in = new FileInputStream(pcm);

        count = in.read(data);
        while (count != -1) {
            out.write(data, 0, count);
            count = in.read(data);
        }

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }

}
