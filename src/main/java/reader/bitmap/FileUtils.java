/*
 * Reads and writes whole files as byte arrays, creating missing parent directories before a write;
 * I/O errors are printed rather than thrown, so readBytes signals failure only by returning null.
 */
package reader.bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static void writeBytes(File dstFile, byte[] data) {
		File parent = dstFile.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}

		FileOutputStream fos = null;
		try {
			// An existing file at this path is truncated and replaced, not appended to.
			fos = new FileOutputStream(dstFile);
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static byte[] readBytes(File file) {
		// Directories and missing paths skip this branch and yield null.
		if (file.isFile()) {
			byte[] data = new byte[(int) file.length()];
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				fis.read(data);
				return data;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

}
