/*
 * Derives on-disk locations for books and their covers, turns a typed keyword into a %-joined
 * search pattern, and builds a view intent for a book file. Most path helpers come in pairs: one
 * uses AppConstants.baseDir and passes it to an ...In variant that takes an explicit base. Every
 * per-book path rests on namedDirIn, which is base/ssid. A book file comes from bookPath when that
 * is set, otherwise from ssid plus a suffix chosen by bookType.
 */
package app.reader.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.net.http2.StringUtils2;
import app.base.util.ViewFinder;
import app.misavio.AppConstants;

import com.elnoren.document.Book;

import java.io.File;
import java.util.List;

public final class BookFiles extends ViewFinder {

	public static final String TAG = BookFiles.class.getSimpleName();

	/**
	 * Used only inside a regex character class in toSearchKeyword, which is why the hyphen,
	 * brackets and backslash are escaped; each listed character becomes a space there.
	 */
	public static final String PUNCTUATION = "!@#$%^&*()_+\\-}{/.,?><~\u3001\u3011\u3010\u2018\uff1b\u2019\u3001\u3002\uff0c\uffe5\u2026\u2026\uff09\uff08|:\"\\[\\]\\\\";

	/**
	 * Covers here are flat files named by ssid (see coverPath), a different place from the
	 * per-book Cover.jpg that coverFile and coverFileNamed return.
	 */
	public static final String COVER_DIR = AppConstants.baseDir + File.separator + "subscript" + File.separator + "cover" + File.separator;

	public static String coverPath(Book book) {
		return COVER_DIR + book.ssid + ".jpg";
	}

	public static String toSearchKeyword(String keyword) {
		// Example: "Hello, world!" becomes "Hello  world", then "Hello%world", and the method
		// returns "%Hello%world%"; a null keyword throws here.
		keyword = keyword.replaceAll("[" + PUNCTUATION + "]", " ").trim().replaceAll("\\s+", "%");
		// Input made only of punctuation and spaces trims down to nothing, and the method then
		// returns null instead of a bare "%%".
		if (StringUtils2.isEmpty(keyword))
			return null;
		return "%" + keyword + "%";
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().equals("");
	}

	public static File coverFile(Book book) {
		return coverFileIn(AppConstants.baseDir, book);
	}

	public static File coverFileIn(File baseDir, Book book) {
		return new File(bookDirIn(baseDir, book), "Cover.jpg");
	}

	public static File bookFileOf(Book book) {
		return bookFileOf(AppConstants.baseDir, book);
	}

	public static File bookFileOf(File baseDir, Book book) {
		// an explicit book path takes precedence over the ssid-based location
		if (!isBlank(book.bookPath)) {
			return new File(book.bookPath);
		} else {
			return bookFile(baseDir, book.ssid, book.bookType);
		}
	}

	/**
	 * Codes 0, 1, 2, 3 and 5 pick a suffix; 4 or any other code leaves it empty, so the file is
	 * the bare ssid. Example: ssid 123 with type 1 gives base/123/123.epub.
	 */
	public static File bookFile(File baseDir, String ssid, int bookType) {
		String suffix = "";
		switch (bookType) {
		case 0:
			suffix = ".pdz";
			break;
		case 1:
			suffix = ".epub";
			break;
		case 2:
			suffix = ".pdf";
			break;
		case 3:
			suffix = ".pdg";
			break;
		case 5:
			suffix = ".pdzx";
			break;
		}
		return new File(namedDirIn(baseDir, ssid), ssid + suffix);
	}

	public static File bookDir(Book book) {
		return bookDirIn(AppConstants.baseDir, book);
	}

	public static File namedDir(String ssid) {
		return namedDirIn(AppConstants.baseDir, ssid);
	}

	public static File namedDirIn(File dir, String ssid) {
		return new File(dir, ssid);
	}

	public static File bookDirIn(File baseDir, Book book) {
		return namedDirIn(baseDir, book.ssid);
	}

	/**
	 * Returns null unless an activity resolving ACTION_VIEW for this file has the fixed class
	 * name; on a match the intent is pinned to that class under a fixed package name rather than
	 * the resolved one.
	 */
	public static Intent readerIntent(File bookFile, Context context ) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file:///" + bookFile.getAbsolutePath());
		intent.setData(uri);

		List<ResolveInfo> applicapackageinfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : applicapackageinfos) {
			if (resolveInfo.activityInfo.name.equals("com.chaozh.iReader.ui.activity.WelcomeActivity")) {
				ComponentName mycompname = new ComponentName("com.chaozh.iReaderFree", resolveInfo.activityInfo.name);
				intent.setComponent(mycompname);
				return intent;
			}
		}
		return null;
	}

	public static File coverFileNamed(String ssid) {
		return coverFileNamedIn(AppConstants.baseDir, ssid);
	}

	public static File coverFileNamedIn(File dir, String ssid) {
		return new File(namedDirIn(dir, ssid), "Cover.jpg");
	}

}
