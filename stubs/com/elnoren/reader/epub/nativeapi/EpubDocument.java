/*
 * Stand-in for the EPUB layout engine's Java bridge (a native library that is not available).
 * It reads the book for real: the EPUB container (META-INF/container.xml), the package file
 * (title, author, manifest, spine) and the table of contents (NCX or EPUB 3 nav), and takes the
 * text of each spine file paragraph by paragraph (a paragraph is a "content node"; offsets count
 * characters in it). Layout is plain: lines are filled with an estimated character width for the
 * text size of the display settings, pages with as many lines as the page rectangle holds; pages
 * are drawn as text in the settings' colours. Styles, images and fonts are not laid out.
 */
package com.elnoren.reader.epub.nativeapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import base.lib.reader.engine.EpubEventListener;
import base.lib.reader.engine.ProgressEvent;
import reader.model.DisplaySettings;
import reader.model.PageList;

public class EpubDocument {

    private static final EpubDocument INSTANCE = new EpubDocument();
    private static final float BASE_TEXT_SIZE_SP = 18f;
    private static final Pattern BLOCK = Pattern.compile(
            "(?is)<\\s*/?\\s*(p|div|h[1-6]|li|br|tr|blockquote|section|title)\\b[^>]*>");
    private static final Pattern TAG = Pattern.compile("(?s)<[^>]*>");
    private static final Pattern BODY = Pattern.compile("(?is)<body\\b[^>]*>(.*)</body>");
    private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-zA-Z]+);");

    private String path;
    private DisplaySettings displaySettings;
    private EpubEventListener eventListener;
    private final PageList.Metadata metadata = new PageList.Metadata();
    /** Paragraph texts of each spine file. */
    private final List<List<String>> files = new ArrayList<>();
    private final List<String> filePaths = new ArrayList<>();
    private final List<Catalog> catalogs = new ArrayList<>();
    /** Laid-out pages of each file (lines of each page) for the settings of layoutKey. */
    private final Map<Integer, List<List<Line>>> layouts = new HashMap<>();
    private String layoutKey;

    /** One laid-out line: where it starts and its text. */
    private static class Line {
        int contentId;
        int offset;
        String text;
    }

    public static EpubDocument get() {
        return INSTANCE;
    }

    /** Opens the book file and paginates it; false when it cannot be read as an EPUB. */
    public synchronized boolean openDocument(String path) {
        closeDocument();
        File file = path == null ? null : new File(path);
        if (file == null || !file.canRead()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            String opfPath = attribute(read(zip, "META-INF/container.xml"), "rootfile", "full-path");
            if (opfPath == null) {
                return false;
            }
            readPackage(zip, opfPath);
        } catch (Exception e) {
            files.clear();
            return false;
        }
        this.path = path;
        paginate();
        return true;
    }

    /** Lays every file out, telling the listener the start, progress and end of pagination. */
    private void paginate() {
        if (eventListener != null) {
            eventListener.onEvent(ProgressEvent.TYPE_START, null);
        }
        for (int i = 0; i < files.size(); i++) {
            layoutFile(i);
            if (eventListener != null) {
                eventListener.onEvent(ProgressEvent.TYPE_PROGRESS, String.valueOf((i + 1) * 100f / files.size()));
            }
        }
        if (eventListener != null) {
            eventListener.onEvent(ProgressEvent.TYPE_COMPLETE, null);
        }
    }

    private void readPackage(ZipFile zip, String opfPath) throws Exception {
        String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        Map<String, String> hrefs = new HashMap<>();
        Map<String, String> types = new HashMap<>();
        List<String> spine = new ArrayList<>();
        String tocId = null;
        String navHref = null;
        XmlPullParser parser = parser(read(zip, opfPath));
        String text = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = local(parser.getName());
            if (event == XmlPullParser.START_TAG) {
                text = null;
                if ("item".equals(name)) {
                    String id = parser.getAttributeValue(null, "id");
                    hrefs.put(id, base + parser.getAttributeValue(null, "href"));
                    types.put(id, parser.getAttributeValue(null, "media-type"));
                    String properties = parser.getAttributeValue(null, "properties");
                    if (properties != null && properties.contains("nav")) {
                        navHref = base + parser.getAttributeValue(null, "href");
                    }
                } else if ("spine".equals(name)) {
                    tocId = parser.getAttributeValue(null, "toc");
                } else if ("itemref".equals(name)) {
                    spine.add(parser.getAttributeValue(null, "idref"));
                }
            } else if (event == XmlPullParser.TEXT) {
                text = parser.getText();
            } else if (event == XmlPullParser.END_TAG && text != null) {
                if ("title".equals(name) && metadata.title == null) {
                    metadata.title = text.trim();
                } else if ("creator".equals(name) && metadata.creator == null) {
                    metadata.creator = text.trim();
                }
                text = null;
            }
        }
        for (String id : spine) {
            String href = hrefs.get(id);
            if (href == null) {
                continue;
            }
            filePaths.add(href);
            files.add(paragraphs(read(zip, href)));
        }
        if (tocId != null && hrefs.get(tocId) != null && zip.getEntry(hrefs.get(tocId)) != null) {
            readNcx(read(zip, hrefs.get(tocId)), folder(hrefs.get(tocId)));
        } else if (navHref != null && zip.getEntry(navHref) != null) {
            readNav(read(zip, navHref), folder(navHref));
        }
        if (catalogs.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                List<String> paragraphs = files.get(i);
                addCatalog(paragraphs.isEmpty() ? String.valueOf(i + 1) : paragraphs.get(0), 0, i, null);
            }
        }
    }

    private void readNcx(String xml, String folder) throws Exception {
        XmlPullParser parser = parser(xml);
        List<Catalog> parents = new ArrayList<>();
        String label = null;
        boolean inLabel = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = local(parser.getName());
            if (event == XmlPullParser.START_TAG && "navLabel".equals(name)) {
                inLabel = true;
            } else if (event == XmlPullParser.TEXT && inLabel && parser.getText().trim().length() > 0) {
                label = parser.getText().trim();
            } else if (event == XmlPullParser.END_TAG && "navLabel".equals(name)) {
                inLabel = false;
            } else if (event == XmlPullParser.START_TAG && "content".equals(name)) {
                Catalog parent = parents.isEmpty() ? null : parents.get(parents.size() - 1);
                parents.add(addCatalog(label, parents.size(), fileIndex(folder + parser.getAttributeValue(null, "src")), parent));
            } else if (event == XmlPullParser.END_TAG && "navPoint".equals(name) && !parents.isEmpty()) {
                parents.remove(parents.size() - 1);
            }
        }
    }

    private void readNav(String html, String folder) {
        Matcher m = Pattern.compile("(?is)<a\\b[^>]*href\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(html);
        while (m.find()) {
            addCatalog(decode(TAG.matcher(m.group(2)).replaceAll("")).trim(), 0, fileIndex(folder + m.group(1)), null);
        }
    }

    private Catalog addCatalog(String title, int level, int fileId, Catalog parent) {
        Catalog catalog = new Catalog();
        catalog.title = title;
        catalog.level = level;
        catalog.index = catalogs.size();
        catalog.children = new ArrayList<>();
        if (fileId >= 0) {
            catalog.bookmark = new Bookmark();
            catalog.bookmark.fileId = fileId;
            catalog.bookmark.pageNumber = 1;
        }
        catalogs.add(catalog);
        if (parent != null) {
            parent.children.add(catalog);
        }
        return catalog;
    }

    private int fileIndex(String href) {
        if (href == null) {
            return -1;
        }
        int hash = href.indexOf('#');
        return filePaths.indexOf(hash >= 0 ? href.substring(0, hash) : href);
    }

    /** Listener of pagination events (null to stop hearing them). */
    public void setOnEventListener(EpubEventListener listener) {
        this.eventListener = listener;
    }

    /** Closes the open document; true when nothing is left open. */
    public synchronized boolean closeDocument() {
        path = null;
        files.clear();
        filePaths.clear();
        catalogs.clear();
        layouts.clear();
        metadata.title = null;
        metadata.creator = null;
        return true;
    }

    public boolean isOpened() {
        return path != null;
    }

    /** Settings the next layouts and renderings use. */
    public void setDisplaySettings(DisplaySettings displaySettings) {
        this.displaySettings = displaySettings;
    }

    public PageList.Metadata getMetadata() {
        return metadata;
    }

    /** Number of spine files (chapters) of the open book. */
    public int getFileCount() {
        return files.size();
    }

    /** Entries of the table of contents in reading order (sub-entries also in their parent's children). */
    public List<Catalog> getCatalogs() {
        return new ArrayList<>(catalogs);
    }

    /** Lays a file out; the number of its pages. */
    public synchronized int layoutFile(int fileId) {
        List<List<Line>> pages = pages(fileId);
        return pages == null ? 0 : pages.size();
    }

    /** Position of a contents entry, or null when it cannot be found. */
    public Bookmark locateCatalog(Catalog catalog) {
        return catalog == null ? null : locateBookmark(catalog.bookmark);
    }

    /** The position with the page number it falls on, or null when it is outside the book. */
    public synchronized Bookmark locateBookmark(Bookmark bookmark) {
        List<List<Line>> pages = bookmark == null ? null : pages(bookmark.fileId);
        if (pages == null) {
            return null;
        }
        Bookmark located = bookmark.copy();
        located.pageNumber = 1;
        for (int i = 0; i < pages.size(); i++) {
            Line first = pages.get(i).isEmpty() ? null : pages.get(i).get(0);
            if (first != null && (first.contentId < bookmark.contentId
                    || (first.contentId == bookmark.contentId && first.offset <= bookmark.offset))) {
                located.pageNumber = i + 1;
            }
        }
        return located;
    }

    /** Layout of a page: where it starts and its text lines, or null for a page that does not exist. */
    public synchronized PageInfo loadPageInfo(int fileId, int pageNumber) {
        List<List<Line>> pages = pages(fileId);
        if (pages == null || pageNumber < 1 || pageNumber > pages.size()) {
            return null;
        }
        List<Line> lines = pages.get(pageNumber - 1);
        PageInfo info = new PageInfo();
        info.bookmark = new Bookmark();
        info.bookmark.fileId = fileId;
        info.bookmark.pageNumber = pageNumber;
        if (!lines.isEmpty()) {
            info.bookmark.contentId = lines.get(0).contentId;
            info.bookmark.offset = lines.get(0).offset;
        }
        info.textInfo = new PageTextInfo();
        info.textInfo.fileId = fileId;
        info.textInfo.lineArr = new TextLineInfo[lines.size()];
        Rect rect = pageRect();
        float size = textSize();
        for (int l = 0; l < lines.size(); l++) {
            Line line = lines.get(l);
            TextLineInfo lineInfo = new TextLineInfo();
            lineInfo.wordArr = new WordInfo[line.text.length()];
            float x = rect.left;
            float top = rect.top + l * size * 1.5f;
            for (int c = 0; c < line.text.length(); c++) {
                WordInfo word = new WordInfo();
                word.word = String.valueOf(line.text.charAt(c));
                word.contentId = line.contentId;
                word.offset = line.offset + c;
                float w = charWidth(line.text.charAt(c), size);
                word.rect = new RectF(x, top, x + w, top + size);
                x += w;
                lineInfo.wordArr[c] = word;
            }
            info.textInfo.lineArr[l] = lineInfo;
        }
        return info;
    }

    /** Image of a page: its lines drawn in the text colour on the page background colour. */
    public synchronized Bitmap renderPage(int fileId, int pageNumber) {
        List<List<Line>> pages = pages(fileId);
        if (pages == null || pageNumber < 1 || pageNumber > pages.size()) {
            return null;
        }
        int width = displaySettings != null && displaySettings.getWidth() > 0 ? displaySettings.getWidth() : 1;
        int height = displaySettings != null && displaySettings.getHeight() > 0 ? displaySettings.getHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (displaySettings != null) {
            bitmap.eraseColor(displaySettings.getBackgroundColor());
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(displaySettings != null ? displaySettings.getTextColor() : 0xFF000000);
        float size = textSize();
        paint.setTextSize(size);
        Rect rect = pageRect();
        List<Line> lines = pages.get(pageNumber - 1);
        for (int l = 0; l < lines.size(); l++) {
            canvas.drawText(lines.get(l).text, rect.left, rect.top + l * size * 1.5f + size, paint);
        }
        return bitmap;
    }

    /** Paragraphs between two positions of one file (each from its first to its last character in the range). */
    public synchronized ParagrahFlagInfo[] nativeGetParagrahByBookmark(Bookmark start, Bookmark end) {
        if (start == null || end == null || start.fileId < 0 || start.fileId >= files.size()) {
            return new ParagrahFlagInfo[0];
        }
        List<String> paragraphs = files.get(start.fileId);
        List<ParagrahFlagInfo> list = new ArrayList<>();
        int last = end.fileId > start.fileId ? paragraphs.size() - 1 : Math.min(end.contentId, paragraphs.size() - 1);
        for (int p = Math.max(start.contentId, 0); p <= last; p++) {
            ParagrahFlagInfo info = new ParagrahFlagInfo();
            info.paragrahStart = position(start.fileId, p, p == start.contentId ? start.offset : 0);
            info.paragrahEnd = position(start.fileId, p, p == end.contentId && end.fileId == start.fileId
                    ? end.offset : Math.max(paragraphs.get(p).length() - 1, 0));
            list.add(info);
        }
        return list.toArray(new ParagrahFlagInfo[0]);
    }

    private static Bookmark position(int fileId, int contentId, int offset) {
        Bookmark bookmark = new Bookmark();
        bookmark.fileId = fileId;
        bookmark.contentId = contentId;
        bookmark.offset = offset;
        return bookmark;
    }

    /** The pages of a file for the current settings (laid out on first use), null outside the book. */
    private List<List<Line>> pages(int fileId) {
        if (fileId < 0 || fileId >= files.size()) {
            return null;
        }
        Rect rect = pageRect();
        String key = rect.toShortString() + "/" + textSize();
        if (!key.equals(layoutKey)) {
            layouts.clear();
            layoutKey = key;
        }
        List<List<Line>> pages = layouts.get(fileId);
        if (pages == null) {
            pages = layout(files.get(fileId), rect, textSize());
            layouts.put(fileId, pages);
        }
        return pages;
    }

    private static List<List<Line>> layout(List<String> paragraphs, Rect rect, float size) {
        int linesPerPage = Math.max(1, (int) (rect.height() / (size * 1.5f)));
        List<List<Line>> pages = new ArrayList<>();
        List<Line> page = new ArrayList<>();
        for (int p = 0; p < paragraphs.size(); p++) {
            String text = paragraphs.get(p);
            int start = 0;
            while (start < text.length()) {
                float width = 0;
                int end = start;
                while (end < text.length() && width + charWidth(text.charAt(end), size) <= rect.width()) {
                    width += charWidth(text.charAt(end), size);
                    end++;
                }
                if (end == start) {
                    end++;
                } else if (end < text.length() && text.charAt(end) != ' ' && text.lastIndexOf(' ', end) > start) {
                    end = text.lastIndexOf(' ', end) + 1;
                }
                Line line = new Line();
                line.contentId = p;
                line.offset = start;
                line.text = text.substring(start, end);
                page.add(line);
                if (page.size() == linesPerPage) {
                    pages.add(page);
                    page = new ArrayList<>();
                }
                start = end;
            }
        }
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }
        return pages;
    }

    private static float charWidth(char c, float size) {
        return c < 0x2E80 ? size * 0.55f : size;
    }

    private float textSize() {
        int level = displaySettings == null ? 2 : displaySettings.getTextLevel();
        int[] zoom = {70, 85, 100, 115, 130, 150, 170};
        float density = displaySettings == null || displaySettings.getDensity() <= 0 ? 1f : displaySettings.getDensity();
        return BASE_TEXT_SIZE_SP * density * zoom[Math.max(0, Math.min(zoom.length - 1, level))] / 100f;
    }

    private Rect pageRect() {
        if (displaySettings != null && displaySettings.getPageRect() != null && !displaySettings.getPageRect().isEmpty()) {
            return displaySettings.getPageRect();
        }
        int width = displaySettings != null && displaySettings.getWidth() > 0 ? displaySettings.getWidth() : 480;
        int height = displaySettings != null && displaySettings.getHeight() > 0 ? displaySettings.getHeight() : 800;
        return new Rect(0, 0, width, height);
    }

    /** Text paragraphs of an XHTML file's body. */
    private static List<String> paragraphs(String html) {
        Matcher body = BODY.matcher(html);
        String content = body.find() ? body.group(1) : html;
        List<String> list = new ArrayList<>();
        for (String block : BLOCK.split(content)) {
            String text = decode(TAG.matcher(block).replaceAll("")).replaceAll("\\s+", " ").trim();
            if (!text.isEmpty()) {
                list.add(text);
            }
        }
        return list;
    }

    private static String decode(String text) {
        Matcher m = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x") || e.startsWith("#X")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else if ("amp".equals(e)) {
                r = "&";
            } else if ("lt".equals(e)) {
                r = "<";
            } else if ("gt".equals(e)) {
                r = ">";
            } else if ("quot".equals(e)) {
                r = "\"";
            } else if ("apos".equals(e)) {
                r = "'";
            } else if ("nbsp".equals(e)) {
                r = " ";
            } else {
                r = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String folder(String path) {
        return path.contains("/") ? path.substring(0, path.lastIndexOf('/') + 1) : "";
    }

    private static String local(String name) {
        return name == null ? null : name.substring(name.indexOf(':') + 1);
    }

    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        return parser;
    }

    private static String attribute(String xml, String tag, String name) throws Exception {
        XmlPullParser parser = parser(xml);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && tag.equals(local(parser.getName()))) {
                return parser.getAttributeValue(null, name);
            }
        }
        return null;
    }

    private static String read(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new java.io.FileNotFoundException(name);
        }
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
