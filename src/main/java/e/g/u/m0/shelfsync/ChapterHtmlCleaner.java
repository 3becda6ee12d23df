/*
 * Removes "prev" and "next" anchors from a chapter HTML file when the file they point to does not
 * exist under DownloadPaths.BASE_PATH, and saves the file only if an anchor was removed. The file
 * is parsed and rewritten as UTF-8 with jsoup. A missing file or a parse failure leaves it
 * untouched.
 */
package e.g.u.m0.shelfsync;

import app.net.http2.StringUtils3;
import app.resources.DownloadPaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * ChapterHtmlCleaner
 * <p>
 * 去掉章节HTML中指向不存在文件的上一章/下一章链接.
 */
public class ChapterHtmlCleaner {

    /**
     * Runs the same steps as removeBrokenNavLinks.
     */
    public static void removeBrokenNavLinksInFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return;

        Document doc = null;
        try {
            doc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when parsing threw; the error is printed and the file is left unchanged.
        if (doc == null) return;

        //上一章 下一章
        Elements as = doc.getElementsByTag("a");
        boolean modified = false;
        // a.remove() detaches the anchor from the document, while the Elements list keeps its
        // entries, so the loop runs to the end.
        for (Element a : as) {
            String id = a.attr("id");
            if (!StringUtils3.isEmpty(id) && ("prev".equals(id) || "next".equals(id))) {
                String href = a.attr("href");
                if (StringUtils3.isEmpty(href))
                    continue;

                // Every ".." is stripped, not just a leading one. For example, href
                // "../chapters/5/a.html" becomes BASE_PATH + "/chapters/5/a.html".
                String path = DownloadPaths.BASE_PATH + href.replace("..", "");
                if (!new File(path).exists()) {
                    a.remove();
                    modified = true;
                }
            }
        }

        // Skipping the write keeps the file as it was when every link target exists.
        if (modified) {
            writeFile(file, doc.html());
        }
    }

    public static void removeBrokenNavLinks(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return;

        Document doc = null;
        try {
            doc = Jsoup.parse(file, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (doc == null) return;

        //上一章 下一章
        Elements as = doc.getElementsByTag("a");
        boolean modified = false;
        for (Element a : as) {
            String id = a.attr("id");
            if (!StringUtils3.isEmpty(id) && ("prev".equals(id) || "next".equals(id))) {
                String href = a.attr("href");
                if (StringUtils3.isEmpty(href))
                    continue;

                String path = DownloadPaths.BASE_PATH + href.replace("..", "");
                if (!new File(path).exists()) {
                    a.remove();
                    modified = true;
                }
            }
        }

        if (modified) {
            writeFile(file, doc.html());
        }
    }

    /**
     * Overwrites only a file that already exists. Failures are printed, not thrown, so a failed
     * write can leave the file partly written.
     */
    public static void writeFile(File file, String content) {
        if (!file.exists()) return;

        OutputStreamWriter fw = null;
        BufferedWriter bw = null;
        try {
            // Written as UTF-8 to match the charset used when parsing.
            fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            bw = new BufferedWriter(fw);
            bw.write(content);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Closing the buffered writer also closes the underlying stream writer, so the second
            // close adds nothing.
            try {
                if (bw != null) {
                    bw.flush();
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs removeBrokenNavLinks on one fixed local file.
     */
    public static void main(String[] args) {
        String filePath = "C:/Users/Administrator/Desktop/tmp/88094969/chapters/88094974/course_detail.html";
        removeBrokenNavLinks(filePath);
    }

}
