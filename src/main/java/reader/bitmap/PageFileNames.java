/*
 * Converts between page type codes and page image file names: it builds a name from a type, a page
 * number and an extension code, and parses the type and number back from a name. Prefixed types
 * use a three-letter tag and three digits, type 5 uses "!" and five digits, and the rest use six
 * digits. scanPageFiles lists the ".pdg" files of a directory through PdgFileFilter and counts
 * them per type. When it meets a name containing an underscore, it stops and passes the
 * directory's InfoRule.dat to pdzParser.
 */
package reader.bitmap;

import com.elnoren.util.pdzParser;

import java.io.File;
import java.io.FilenameFilter;

public class PageFileNames {

	/**
	 * Extension codes 0 to 3 select .pdg, .png, .jpg and .bmp, and any other code leaves no
	 * suffix. For example, type 2, page 7, ext 1 gives "bok007.png", and type 5, page 12, ext 0
	 * gives "!00012.pdg". The widths are minimums, so page 1234 of type 1 becomes "cov1234", which
	 * parsePageNumber reads back as 123.
	 */
	public static String buildPageFileName(int type, int pageNum, int ext) {
		String suffix = "";
		if (ext == 0) {
			suffix = ".pdg";
		} else if (ext == 1) {
			suffix = ".png";
		} else if (ext == 2) {
			suffix = ".jpg";
		} else if (ext == 3) {
			suffix = ".bmp";
		}
		switch (type) {
			case 1:
				return String.format("cov%03d%s", pageNum, suffix);
			case 2:
				return String.format("bok%03d%s", pageNum, suffix);
			case 3:
				return String.format("leg%03d%s", pageNum, suffix);
			case 4:
				return String.format("fow%03d%s", pageNum, suffix);
			case 5:
				return String.format("!%05d%s", pageNum, suffix);
			case 6:
				return String.format("%06d%s", pageNum, suffix);
			// Types 6 and 7 and any unknown type share the six-digit form, so parsePageType
			// reports all of them as 6.
			case 7:
			default:
				return String.format("%06d%s", pageNum, suffix);
			case 8:
				return String.format("att%03d%s", pageNum, suffix);
			case 9:
				return String.format("bac%03d%s", pageNum, suffix);
		}
	}

	/**
	 * The method reads fixed character ranges, so the name must be at least six characters long
	 * with digits at those positions, or substring or parseInt throws.
	 */
	public static int parsePageNumber(String fileName) {
		int res = 0;
		if (fileName.startsWith("cov")
				|| fileName.startsWith("bok")
				|| fileName.startsWith("leg")
				|| fileName.startsWith("fow")
				|| fileName.startsWith("att")
				|| fileName.startsWith("bac")) {
			String sub = fileName.substring(3, 6);
			if (sub != null) {
				res = Integer.parseInt(sub);
			}

		} else if (fileName.startsWith("!")) {
			String sub = fileName.substring(1, 6);
			if (sub != null) {
				res = Integer.parseInt(sub);
			}

		} else {
			String sub = fileName.substring(0, 6);
			if (sub != null) {
				res = Integer.parseInt(sub);
			}
		}
		return res;
	}

	/**
	 * Any name without a known prefix returns 6, including names that are not page files.
	 */
	public static int parsePageType(String fileName) {
		if (fileName.startsWith("cov")) {
			return 1;
		}
		if (fileName.startsWith("bok")) {
			return 2;
		}
		if (fileName.startsWith("leg")) {
			return 3;
		}
		if (fileName.startsWith("fow")) {
			return 4;
		}
		if (fileName.startsWith("!")) {
			return 5;
		}
		if (fileName.startsWith("att")) {
			return 8;
		}
		if (fileName.startsWith("bac")) {
			return 9;
		}
		return 6;
	}

	private void scanPageFiles(String dirPath) {
		File[] pdgList = new File(dirPath).listFiles(new PdgFileFilter());
		// The array is indexed directly by type code 1 to 9, and slot 0 is not used.
		int[] colTypeCount = new int[10];
		int fileNameKind = 0;

		for (int f = 0; f < pdgList.length; ++f) {
			String pdgFile = pdgList[f].getName();
			fileNameKind = getFileNameKind(pdgFile);
			// Counts cover only the names listed before the first underscore name, and listFiles
			// gives no order.
			if (fileNameKind == 51) {
				break;
			}

			int type = parsePageType(pdgFile);
			parsePageNumber(pdgFile);
			if (type > 0 && type <= 9) {
				colTypeCount[type]++;
			}
		}

		// 文件名带下划线时，页信息从InfoRule.dat读取
		if (fileNameKind == 51) {
			File f = new File(dirPath, "InfoRule.dat");
			new pdzParser().getPdgPageInfo(f.getAbsolutePath());
		}
	}

	public static int getFileNameKind(String fileName) {
		// indexOf must be above 0, so a leading underscore still counts as kind 50.
		return fileName.indexOf("_") > 0 ? 51 : 50;
	}

	/**
	 * This is an inner, non-static class, so it needs an enclosing PageFileNames instance. Its
	 * ".pdg" match ignores case.
	 */
	public class PdgFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return this.isPdgFile(name);
		}

		public boolean isPdgFile(String fileName) {
			return fileName.toLowerCase().endsWith(".pdg");
		}
	}
}
