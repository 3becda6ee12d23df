/*
 * Appends a timestamped entry to a per-day, per-account log file under baseDir/log/temp.
 */
package app.editor.html;

import app.log.Logger;
import app.misavio.AppConstants;

import com.elnoren.study.account.AccountManager;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 笔记图片日志，按日期和账号写入日志文件
 */
public class NoteImageLogger {

    public static void writeNoteImageLog(String msg) {
        final Date fileNameDate = new Date();
        String fileNamePatten = "yyyyMMdd";
        SimpleDateFormat sdfFileName = new SimpleDateFormat(fileNamePatten);
        // The date and the account puid name the file, so all entries from one account on one day
        // share a file, with names like 20240101_puid_noteImage.log.
        String fileName = sdfFileName.format(fileNameDate) + "_" + AccountManager.getInstance().getAccount().getPuid()+ "_noteImage.log";

        final Date lineNameDate = new Date();
        String lineNamePatten = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdfLineName = new SimpleDateFormat(lineNamePatten);
        String lineName = sdfLineName.format(lineNameDate);
        File file = new File(AppConstants.baseDir + File.separator + "log/temp", fileName);

        StringWriter sw = new StringWriter();
        // Each entry starts with a yyyy-MM-dd HH:mm:ss timestamp line.
        sw.append(lineName)
                .append('\n');

        try {
            sw.append("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sw.append(msg).append("\n");
        Logger.writeFile(file, sw.toString());
    }
}
