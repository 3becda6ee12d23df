package app.resources;

import java.io.File;

import app.misavio.AppConstants;

/**
 * Where downloaded resources live on storage. The *_DIR folders end with a separator, so a
 * relative name can be appended directly; BASE_DIR (and its aliases) does not, since the pages
 * appended to it start with "/".
 */
public final class DownloadPaths {
    /** App data root (elnoren/chaoxingmobile on external storage). */
    public static final String BASE_DIR = AppConstants.ELNOREN_DIR.getAbsolutePath();
    public static final String BASE_PATH = BASE_DIR;
    public static final String basePath = BASE_DIR;
    public static final String baseDir = BASE_DIR;
    /** Extracted course chapters: CHAPTER_DIR + chapterId + "/course_detail.html". */
    public static final String CHAPTER_DIR = BASE_DIR + File.separator + "chapters" + File.separator;
    public static final String chaptersDir = CHAPTER_DIR;
    public static final String cachePath = CHAPTER_DIR;
    /** Downloaded zip archives: ZIP_DIR + id + ".zip". */
    public static final String ZIP_DIR = BASE_DIR + File.separator + "download" + File.separator;
    public static final String ARCHIVE_DIR = ZIP_DIR;
    /** Where archives are extracted: UNZIP_DIR + name. */
    public static final String UNZIP_DIR = BASE_DIR + File.separator + "unzip" + File.separator;
    public static final String EXTRACT_DIR = UNZIP_DIR;

    private DownloadPaths() {}
}
