/*
 * Computes lowercase hexadecimal MD5 digests of whole files, of the first bytes of a file, of
 * strings and of streams, and also extracts a file extension and copies an Android asset to a file
 * path. The digest methods catch their exceptions, print the stack trace and return an empty
 * string, so a failure looks the same as a rejected input. The file digests read through a buffer
 * of at most 256 KiB, and each digest byte becomes two hex characters, so a successful result is
 * always 32 characters.
 */
package reader.bitmap;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String getFileMd5(File file) {
		// A null, missing or non-regular file, such as a directory, is rejected before any stream
		// is opened.
		if (file == null || !file.exists() || !file.isFile()) {
			return "";
		}

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream inputStream = new FileInputStream(file);

			// Small files get a buffer of exactly their length, so a 10-byte file allocates 10
			// bytes. An empty file fails the length > 0 test and keeps the full 256 KiB buffer.
			int bufSize = 256*1024;
			if (file.length() > 0 && file.length() < bufSize) {
				bufSize = (int) file.length();
			}

			byte[] buf = new byte[bufSize];
			int len = 0;
			try {
				while ((len = inputStream.read(buf)) != -1) {
					digest.update(buf, 0, len);
				}
			} finally {
				// The stream is closed even when a read fails, and the exception then reaches the
				// outer catch.
				inputStream.close();
			}

			byte[] result = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < result.length; i++) {
				// For a byte argument, %02x prints the unsigned value, so -1 becomes "ff". Each of
				// the 16 digest bytes yields exactly two characters.
				sb.append(String.format("%02x", result[i]));
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 取文件部分字节的Md5
	 * @param partLength 需要读取的部分长度
	 */
	public static String getPartialFileMd5(File file, int partLength) {
		if (file == null || !file.exists() || !file.isFile()) {
			return "";
		}

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream inputStream = new FileInputStream(file);

			int bufSize = 256*1024;
			if (file.length() > 0 && file.length() < bufSize) {
				bufSize = (int) file.length();
			}

			byte[] buf = new byte[bufSize];
			int len = 0;
			int totalLen = 0;
			try {
				while ((len = inputStream.read(buf)) != -1) {
					// diff is the number of bytes still wanted. With partLength 300000 and a
					// 262144-byte buffer, the first read hashes 262144 bytes, the second is
					// trimmed to 37856, and the third finds diff 0 and stops. A partLength of zero
					// or less hashes no bytes, and a file shorter than partLength is hashed whole.
					int diff = partLength - totalLen;
					if (diff <= 0) {
						break;
					}
					if (diff < len) {
						len = diff;
					}
					digest.update(buf, 0, len);
					totalLen += len;
				}
			} finally {
				inputStream.close();
			}

			byte[] result = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < result.length; i++) {
				sb.append(String.format("%02x", result[i]));
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public static String getStringMd5(String str) {
		String res = "";
		if(str==null)
			return res;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest depends on that encoding
			// for non-ASCII text.
			digest.update(str.getBytes());
			byte[] result = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < result.length; i++) {
				sb.append(String.format("%02x", result[i]));
			}

			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * The caller's stream is read to the end and closed here. A null stream throws inside the try
	 * and yields an empty string.
	 */
	public static String getStreamMd5(InputStream inputStream) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			int bufSize = 256*1024; // 256k
			byte[] buf = new byte[bufSize];
			int len = 0;
			while ((len = inputStream.read(buf)) != -1) {
				digest.update(buf, 0, len);
			}
			inputStream.close();

			byte[] result = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < result.length; i++) {
				sb.append(String.format("%02x", result[i]));
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 取文件扩展名
	 *
	 * @return 返回文件扩展名（不带点，小写）。没有扩展名返回空字符串。
	 */
	public static String getFileExtension(File file) {
		String fileName = file.getName();
		int pointIndex = fileName.lastIndexOf('.');
		if (pointIndex >= 0) {
			// The text after the last dot is returned trimmed and lowercased, so "Book.PDG " gives
			// "pdg" and "a.tar.gz" gives "gz". A trailing dot gives an empty string, and
			// ".nomedia" gives "nomedia" because index 0 passes the >= 0 test.
			return fileName.substring(pointIndex + 1).trim().toLowerCase();
		}

		return "";
	}

	/**
	 * 复制asset目录下文件到指定路径下
	 *
	 * @param assetFileName asset目录下文件名称
	 * @param saveFileName  保存路径
	 */
	public static void copyAssetToFile(Context context, String assetFileName, String saveFileName)
	        throws Throwable {
		InputStream in = context.getAssets().open(assetFileName);
		try {
			File file = new File(saveFileName);
			File dir = file.getParentFile();
			// Missing parent directories are created before the output stream opens.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// An existing file at saveFileName is overwritten from the start.
			FileOutputStream out = new FileOutputStream(saveFileName);
			try {
				byte[] buf = new byte[1024*1024];
				int len = 0;
				while((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			// The asset stream is closed last, in the outer finally, after the output stream.
			in.close();
		}
	}
}
