/*
 * Builds the 44-byte header of a RIFF/WAVE audio file from public fields that the caller fills in.
 * toByteArray writes the fields in file order into an in-memory buffer. The four-character tags go
 * through writeChars, and the numbers go through writeShort and writeInt, which put the low byte
 * first. Nothing is derived or checked here, so the sizes, rates and format fields must already
 * agree before the call.
 */
package app.speech;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {

    public final char riffTag[] = {'R', 'I', 'F', 'F'};
    public char waveTag[] = {'W', 'A', 'V', 'E'};
    public char fmtTag[] = {'f', 'm', 't', ' '};
    public char dataTag[] = {'d', 'a', 't', 'a'};

    /**
     * Set by the caller; toByteArray writes this and every numeric field below exactly as given,
     * without computing or validating any of them.
     */
    public int fmtSize;

    public int riffSize;
    public short audioFormat;
    public short numChannels;
    public int sampleRate;

    public int byteRate;

    public short blockAlign;
    public short bitsPerSample;

    public int dataSize;


    /**
     * Writes the RIFF/WAVE header fields in order; numbers are little-endian.
     *
     * @return the header bytes
     * @throws IOException if writing to the buffer fails
     */
    public byte[] toByteArray() throws IOException {
        // Writes go to memory in on-disk layout: 12 bytes of RIFF chunk header, 24 of fmt chunk,
        // then 8 for the data chunk header, 44 bytes in all.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        writeChars(byteArrayOutputStream, riffTag);
        writeInt(byteArrayOutputStream, riffSize);
        writeChars(byteArrayOutputStream, waveTag);


        writeChars(byteArrayOutputStream, fmtTag);
        writeInt(byteArrayOutputStream, fmtSize);
        writeShort(byteArrayOutputStream, audioFormat);
        writeShort(byteArrayOutputStream, numChannels);
        writeInt(byteArrayOutputStream, sampleRate);
        writeInt(byteArrayOutputStream, byteRate);
        writeShort(byteArrayOutputStream, blockAlign);
        writeShort(byteArrayOutputStream, bitsPerSample);

        writeChars(byteArrayOutputStream, dataTag);
        writeInt(byteArrayOutputStream, dataSize);

        byteArrayOutputStream.flush();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return byteArray;
    }

    // Writes the low 16 bits, low byte first.
    private void writeShort(ByteArrayOutputStream byteArrayOutputStream, int v) throws IOException {
        byte[] buffers = new byte[2];
        // Example: v = 0x1234 gives buffers[0] = 0x34 and buffers[1] = 0x12; each shift pair
        // isolates one byte, and the cast drops the sign-extended upper bits.
        buffers[1] = (byte) ((v << 16) >> 24);
        buffers[0] = (byte) ((v << 24) >> 24);
        byteArrayOutputStream.write(buffers);
    }

    // Writes all 32 bits, low byte first.
    private void writeInt(ByteArrayOutputStream arrayOutputStream, int v) throws IOException {
        byte[] buffers = new byte[4];
        // Same byte picking as writeShort over four bytes: v = 0x12345678 is written as 0x78,
        // 0x56, 0x34, 0x12.
        buffers[3] = (byte) (v >> 24);
        buffers[2] = (byte) ((v << 8) >> 24);
        buffers[1] = (byte) ((v << 16) >> 24);
        buffers[0] = (byte) ((v << 24) >> 24);
        arrayOutputStream.write(buffers);
    }

    private void writeChars(ByteArrayOutputStream arrayOutputStream, char[] chars) {
        // write(int) keeps only the low 8 bits of each char, so each tag comes out as one byte per
        // character.
        for (int i = 0; i < chars.length; i++)
            arrayOutputStream.write(chars[i]);
    }

}
