package app.reader.net;

import java.util.Locale;

/** Texts of the Wi-Fi book transfer: addresses and sizes. */
public class FormatUtils {

    /** The dotted IPv4 address of an int as WifiManager gives it (lowest byte first). */
    public static String toIpAddress(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /** A byte count as B, KB or MB (1536 gives "1.50KB"). */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
    }
}
