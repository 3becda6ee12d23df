/*
 * Measures files and directories on disk and turns byte counts into readable text or into a number
 * in a chosen unit. Each of the three path-based entry points does the same first step. For a
 * directory it calls getDirectorySize, which recurses through listFiles and adds getFileSize for
 * each non-directory entry. For any other path it calls getFileSize directly. The total then goes
 * to formatSize or formatSizeInUnit. Exceptions thrown during the walk are caught at the entry
 * point, and the size then counts as 0.
 */
package app.media;

import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileSizeUtils {


	/** 单位 字节 */
    public final static int UNIT_BYTE = 1;
    /** 单位KB */
    public final static int UNIT_KB = 2;
    /** 单位MB */
    public final static int UNIT_MB = 3;
    /** 单位GB */
    public final static int UNIT_GB = 4;

    /**
     * 获取某个文件目录对应单位的大小，如果是文件，直接返回大小
     *
     * @param filePath
     *            文件路径
     * @param unit
     *            单位
     * @return 对应单位的大小。出错按0计算,未知单位返回0.
     */
    public static double getSizeInUnit(String filePath, int unit) {
        File file = new File(filePath);
        long fileSize = 0;
        try {
            // Directories are summed recursively and anything else is measured as a single file.
            // Any exception is logged and leaves the size at 0, so the caller gets 0.0 rather than
            // an error.
            if (file.isDirectory()) {
                fileSize = getDirectorySize(file);
            } else {
                fileSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("获取文件大小", "获取失败!");
        }
        return formatSizeInUnit(fileSize, unit);
    }

    /**
     * 获取某个文件夹的大小，如果是文件返回文件的大小
     */
    public static long getSizeInBytes(String filePath) {
        File file = new File(filePath);
        long fileSize = 0;
        try {
            if (file.isDirectory()) {
                fileSize = getDirectorySize(file);
            } else {
                fileSize = getFileSize(file);
            }
        } catch (Exception e) {
            // Unlike the other entry points, a failure here is only printed, not logged, before 0
            // is returned.
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * 递归求取目录大小
     */
    public static long getDirectorySize(File f) throws Exception {
        long size = 0;
        // listFiles() returns null when f cannot be listed. The loop then throws, and each public
        // caller catches that and reports 0.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 获取指定文件/文件夹的格式化大小
     *
     * @param filePath
     *            文件路径
     * @return 大小
     */
    public static String getFormattedSize(String filePath) {
        File file = new File(filePath);
        long fileSize = 0;
        try {
            if (file.isDirectory()) {
                fileSize = getDirectorySize(file);
            } else {
                fileSize = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("获取文件大小", "获取失败!");
        }
        return formatSize(fileSize);
    }

    /**
     * 获取文件大小，文件不存在时会创建该文件
     */

    public static long getFileSize(File f) {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                // The size comes from available() on a stream opened at position zero, which for a
                // regular file is the number of unread bytes. A failure to open or read leaves
                // size at 0, and finally still closes the stream.
                size = fis.available();
            } catch (Exception e) {
                // 读取失败时返回0
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                // createNewFile throws when the parent directory is absent. That error is printed,
                // and 0 is still returned.
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.error("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param size
     *            文件大小
     * @return 格式化以后的文件大小（B, KB, MB, GB）
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");

        // Zero is handled separately because the "#.00" pattern would render it as ".00B".
        if (size == 0) {
            return "0B";
        }

        // The thresholds are powers of 1024. For example, 1536 falls in the KB branch, becomes
        // 1536 / 1024 = 1.5 and prints as "1.50KB". Sizes of 1073741824 and above use GB.
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        } else {
            return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * 根据文件大小和单位返回格式良好的文件大小
     *
     * @param size
     *            文件字节数
     * @param unit
     *            单位 {@link #UNIT_BYTE}, {@link #UNIT_KB}, {@link #UNIT_MB},
     *            {@link #UNIT_GB}
     * @return 未知单位返回0.
     */
    public static double formatSizeInUnit(long size, int unit) {
        DecimalFormat df = new DecimalFormat("#.00");
        double result = 0;
        switch (unit) {
        case UNIT_BYTE:
            // Each case formats the value to two decimals and parses the text back, which rounds
            // the double. For example, 1536 bytes with UNIT_KB gives "1.50" and then 1.5. An
            // unknown unit matches no case and returns 0.
            result = Double.valueOf(df.format((double) size));
            break;
        case UNIT_KB:
            result = Double.valueOf(df.format((double) size / 1024));
            break;
        case UNIT_MB:
            result = Double.valueOf(df.format((double) size / (1024 * 1024)));
            break;
        case UNIT_GB:
            result = Double.valueOf(df.format((double) size / (1024 * 1024 * 1024)));
            break;
        default:
            break;
        }
        return result;
    }

}
