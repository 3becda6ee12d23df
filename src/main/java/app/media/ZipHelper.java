/*
 * Wraps zip4j to compress a file or folder into a zip and to extract an archive, either
 * synchronously or on a background thread. Compression goes through compressInternal, which picks
 * the output path with buildZipPath, sets deflate parameters and optional standard encryption, and
 * returns the zip path or null on failure. Extraction opens the archive with GBK entry names,
 * checks validity, applies the password, and rejects entries that resolve outside the target
 * directory. It then extracts everything and returns the files named by the headers. The async
 * variant reports start, progress, finish and error to one static ZipCallback, partly through a
 * Handler.
 */
package app.media;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.net.http2.StringUtils3;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * 文件压缩解压工具类封装
 */

public class ZipHelper {

    /**
     * Static, so setListener on any instance replaces the callback for all instances; the handler
     * reads it at delivery time.
     */
    public static ZipCallback listener;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the ZipHelper; callbacks run on that thread, which must have a looper.
     */
    public ZipHandler handler = new ZipHandler();

    public class ZipHandler extends Handler {

        public static final int MSG_START = 0;
        public static final int MSG_FINISH = 1;
        public static final int MSG_PROGRESS = 2;
        public static final int MSG_ERROR = 3;

        @Override
        public void handleMessage(Message msg) {
            // Every case checks the listener at delivery, so messages arriving after it is cleared
            // are dropped.
            switch (msg.what) {
                case MSG_START:
                    if (getListener() != null) {
                        getListener().onStart();
                    }
                    break;
                case MSG_FINISH:
                    if (getListener() != null) {
                        // MSG_FINISH carries the File[] built after extraction and MSG_PROGRESS an
                        // Integer percent; these casts depend on the senders in extractAsync.
                        File[] files = (File[]) msg.obj;
                        getListener().onFinish(files);
                    }
                    break;
                case MSG_PROGRESS:
                    if (getListener() != null) {
                        int progress = (int) msg.obj;
                        getListener().onProgress(progress);
                    }
                    break;
                case MSG_ERROR:
                    if (getListener() != null) {
                        getListener().onError();
                    }
                    break;
            }
        }
    }

    public interface ZipCallback {
        void onStart();

        void onProgress(int percent);

        void onFinish(File[] files);

        void onError();
    }

    public static ZipCallback getListener() {
        return listener;
    }

    /**
     * Both shorter overloads end in compressInternal with a null destination and a root folder
     * entry, so the zip is placed beside the source.
     */
    public static String compress(String sourcePath) {
        return compress(sourcePath, null);
    }

    public static String compress(String sourcePath, String password) {
        return compress(sourcePath, null, password);
    }

    public static String compress(String srcPath, String desPath, String password) {
        return compressInternal(srcPath, desPath, true, password);
    }

    /**
     * Writes the static field through this, so the callback is shared by every instance.
     */
    public void setListener(ZipCallback listener) {
        this.listener = listener;
    }

    public static File[] extract(String zipPath, String password) throws ZipException {
        File file = new File(zipPath);
        // The archive is extracted next to itself; a bare file name resolves against the working
        // directory.
        return extract(file, file.getAbsoluteFile().getParentFile().getAbsolutePath(), password);
    }

    /**
     * Delegates to the File overload, which does the work.
     */
    public static File[] extract(String zipPath, String desPath, String password) throws ZipException {
        return extract(new File(zipPath), desPath, password);
    }

    /**
     * 异步解压
     */
    public void extractAsync(final File zipFile, final String desPath, final String password, final boolean needDel) {
        // onStart is called directly on the calling thread, not via MSG_START, before the worker
        // thread starts.
        if (listener != null) listener.onStart();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ZipFile zipArchive = new ZipFile(zipFile);
                    // GBK decoding of entry names is set before the headers are read, since both
                    // the path check and the returned file names come from them.
                    zipArchive.setFileNameCharset("GBK");
                    if (!zipArchive.isValidZipFile()) {
                        throw new ZipException("压缩文件不合法,可能被损坏.");
                    }
                    File parentFile = new File(desPath);
                    if (parentFile.isDirectory() && !parentFile.exists()) {
                        parentFile.mkdir();
                    }
                    if (zipArchive.isEncrypted()) {
                        // An encrypted archive with a null password is reported as an error.
                        if (password == null) {
                            throw new ZipException("压缩文件已加密,缺少密码.");
                        }
                        zipArchive.setPassword(password.toCharArray());
                    }
                    // Runs before extractAll, so an archive with an entry escaping desPath ends in
                    // MSG_ERROR before anything is written.
                    checkEntryPaths(zipArchive.getFileHeaders(), desPath);
                    final ProgressMonitor progressMonitor = zipArchive.getProgressMonitor();
                    // Set in the finally block below, so the poller exits once extraction ends,
                    // whether it succeeded or threw.
                    final AtomicBoolean extractDone = new AtomicBoolean(false);
                    // The poller loops until the monitor reports 100 or extractAll returns or
                    // fails.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int p;
                            // Polls every 100 ms and posts the percent each time, so a five-second
                            // extraction sends about 50 progress messages; the last may show less
                            // than 100 if extraction ends between polls.
                            do {
                                SystemClock.sleep(100);
                                p = progressMonitor.getPercentDone();
                                Message msg = Message.obtain();
                                msg.what = ZipHandler.MSG_PROGRESS;
                                msg.obj = Integer.valueOf(p);
                                handler.sendMessage(msg);
                            } while (p < 100 && !extractDone.get());
                        }
                    }).start();
                    try {
                        zipArchive.extractAll(desPath);
                    } finally {
                        extractDone.set(true);
                    }
                    // Entries are mapped under parentFile by their header names and folders are
                    // left out, so an archive holding a/ and a/b.txt yields one file.
                    List<FileHeader> headers = zipArchive.getFileHeaders();
                    List<File> extractedFileNames = new ArrayList<File>();
                    for (FileHeader fileHeader : headers) {
                        if (!fileHeader.isDirectory()) {
                            extractedFileNames.add(new File(parentFile, fileHeader.getFileName()));
                        }
                    }
                    File[] orginFiles = new File[extractedFileNames.size()];
                    extractedFileNames.toArray(orginFiles);
                    if (needDel) {
                        // The archive is deleted only after a successful extraction; a
                        // ZipException jumps to the catch and the file stays.
                        zipFile.delete();
                    }
                    Message msg = Message.obtain();
                    msg.what = ZipHandler.MSG_FINISH;
                    msg.obj = orginFiles;
                    handler.sendMessage(msg);
                } catch (ZipException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ZipHandler.MSG_ERROR);
                }
            }
        }).start();
    }

    /**
     * 解压
     */
    public static File[] extract(File zipFile, String desPath, String password) throws ZipException {

        // Same steps as extractAsync without the listener, progress or deletion; any ZipException
        // propagates to the caller.
        ZipFile zipArchive = new ZipFile(zipFile);
        zipArchive.setFileNameCharset("GBK");
        if (!zipArchive.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File parentFile = new File(desPath);
        if (parentFile.isDirectory() && !parentFile.exists()) {
            parentFile.mkdir();
        }
        if (zipArchive.isEncrypted()) {
            zipArchive.setPassword(password.toCharArray());
        }
        // Entry paths are checked before extractAll, so nothing is written if any entry would
        // leave desPath.
        checkEntryPaths(zipArchive.getFileHeaders(), desPath);
        zipArchive.extractAll(desPath);
        // The returned files are derived from the headers, not from a listing of desPath.
        List<FileHeader> headers = zipArchive.getFileHeaders();
        List<File> extractedFileNames = new ArrayList<File>();
        for (FileHeader fileHeader : headers) {
            if (!fileHeader.isDirectory()) {
                extractedFileNames.add(new File(parentFile, fileHeader.getFileName()));
            }
        }
        File[] orginFiles = new File[extractedFileNames.size()];
        extractedFileNames.toArray(orginFiles);
        return orginFiles;
    }

    /**
     * Resolves desPath and each entry name to canonical paths and throws when an entry lands
     * outside the base; an IOException while resolving is wrapped as a ZipException.
     */
    private static void checkEntryPaths(List<FileHeader> headers, String desPath) throws ZipException {
        try {
            String base = new File(desPath).getCanonicalPath();
            // The trailing separator makes the prefix test exact: with base /data/out, an entry
            // resolving to /data/out2/a does not start with /data/out/ and is rejected, as is ../x
            // resolving to /data/x.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            for (FileHeader fileHeader : headers) {
                String target = new File(base, fileHeader.getFileName()).getCanonicalPath();
                // A target equal to the base itself, such as an entry named ".", is accepted.
                if (!target.equals(base) && !target.startsWith(prefix)) {
                    throw new ZipException("压缩文件条目路径不合法: " + fileHeader.getFileName());
                }
            }
        } catch (IOException e) {
            throw new ZipException(e);
        }
    }

    /**
     * Sums the uncompressed sizes from the headers without extracting; the long total is returned
     * widened to double.
     */
    public static double getUncompressedSize(String zipPath) throws ZipException {
        ZipFile zipArchive = new ZipFile(zipPath);
        zipArchive.setFileNameCharset("GBK");
        List<FileHeader> fileHeaders = zipArchive.getFileHeaders();
        long size = 0;
        for (FileHeader entry : fileHeaders) {
            size += entry.getUncompressedSize();
        }
        return size;
    }

    /**
     * 压缩
     */
    public static String compressInternal(String srcPath, String desPath, boolean isCreateRoot, String password) {
        File srcFile = new File(srcPath);
        // The output path is worked out first; when a destination is given, its directory is
        // created here even if compression later fails.
        String zipFilePath = buildZipPath(srcFile, desPath);
        // 压缩选项
        ZipParameters parameters = new ZipParameters();
        // 压缩方式
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        // 压缩级别
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // Encryption is enabled only for a non-empty password; null or empty leaves the archive
        // unencrypted.
        if (!StringUtils3.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            // 加密方式
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password.toCharArray());
        }
        ZipFile zipArchive;
        try {
            // Any ZipException from opening the zip or adding to it is printed and turned into a
            // null result.
            zipArchive = new ZipFile(zipFilePath);
            if (srcFile.isDirectory()) {
                // 不建立根目录时只压缩该文件夹下的内容
                if (!isCreateRoot) {
                    // listFiles returns null for an unreadable directory, which fails the
                    // compression.
                    File[] files = srcFile.listFiles();
                    if (files == null) {
                        return null;
                    }
                    ArrayList<File> allFiles = new ArrayList<File>();
                    Collections.addAll(allFiles, files); // 添加all到列表中
                    // Without a root, the folder's direct children are passed to addFiles instead
                    // of adding the folder itself.
                    zipArchive.addFiles(allFiles, parameters);
                }
                else
                    zipArchive.addFolder(srcFile, parameters);
            } else {
                zipArchive.addFile(srcFile, parameters);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        }
        return zipFilePath;
    }

    /**
     * Derives the zip path from the source and an optional destination; ensureDirectory runs only
     * when a destination is given.
     */
    public static String buildZipPath(File srcFile, String desPath) {
        String zipFilePath = null;
        // 目标路径为空设置默认路径
        if (StringUtils3.isEmpty(desPath)) {
            // With an empty destination the zip goes beside the source: folder /a/b/docs gives
            // /a/b/docs.zip and file /a/b/report.txt gives /a/b/report.zip.
            if (srcFile.isDirectory())
                zipFilePath = srcFile.getAbsoluteFile().getParent() + File.separator + srcFile.getName() + ".zip";
            else {
                // lastIndexOf strips only the last extension: report.tar.gz becomes
                // report.tar.zip, a name without a dot is kept whole, and .profile leaves an empty
                // base name, giving .zip.
                int dot = srcFile.getName().lastIndexOf(".");
                String fileName = dot >= 0 ? srcFile.getName().substring(0, dot) : srcFile.getName();
                zipFilePath = srcFile.getAbsoluteFile().getParent() + File.separator + fileName + ".zip";
            }
        } else {
            // 确保目标目录存在
            ensureDirectory(desPath);
            // A trailing separator marks desPath as a directory: source /a/b/report.txt with /out/
            // gives /out/report.zip, while /out/x.zip is used as the zip path unchanged.
            if (desPath.endsWith(File.separator)) {
                // 目标为目录时以源文件名作为压缩包的名字
                int dot = srcFile.getName().lastIndexOf(".");
                String fileName = srcFile.isDirectory() || dot < 0 ? srcFile.getName() : srcFile.getName().substring(0, dot);
                zipFilePath = desPath + fileName + ".zip";
            } else zipFilePath = desPath;
        }
        return zipFilePath;
    }

    /**
     * A desPath ending in the separator is created as a directory; otherwise its parent is
     * created. A path with no separator has its parent resolved against the working directory.
     */
    public static void ensureDirectory(String desPath) {
        File file;
        if (desPath.endsWith(File.separator))
            file = new File(desPath);
        else
            file = new File(desPath).getAbsoluteFile().getParentFile();
        // mkdirs creates missing parent directories as well; its result is not checked.
        if (!file.exists())
            file.mkdirs();
    }

}
