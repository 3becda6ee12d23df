package reader;

import android.content.Context;

import com.elnoren.reader.util.FontUtil;

import java.io.File;

/**
 * Folders of the reader's files.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** Folder of downloaded fonts (the folder FontUtil looks fonts up in). */
    public static String getFontDir(Context context) {
        File dir = context.getExternalFilesDir(FontUtil.FONT_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), FontUtil.FONT_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
