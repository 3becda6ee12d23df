/*
 * Reads a catalog XML file into BookInfoGroups, filling a flat chapter list and a bookmark list
 * that also holds nested entries. Tree elements become level-0 chapters. Node elements inside a
 * tree become level-1 children that go only into bookmarks, while nodes outside a tree go into
 * both lists at level 0. After the XML, up to seven of the state's content items with a positive
 * index are added as extra entries.
 */
package app.reader.catalog;

import android.text.TextUtils;

import app.reader.model.BookInfo2;
import app.reader.model.BookInfoGroups;
import app.reader.model.ContentItem;
import app.reader.model.ReaderState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CatalogParser {

    public ReaderState session;

    public CatalogParser(ReaderState session) {
        this.session = session;
    }

    /**
     * Returns null for an empty path, a missing file, a directory, or any parse exception,
     * including a non-numeric page attribute; callers treat null as failure.
     */
    public BookInfoGroups loadCatalog() {
        if (TextUtils.isEmpty(session.getAbsolutePath())) {
            return null;
        }
        File catxml = new File(session.getAbsolutePath(), session.getSsId() + "");
        if (!catxml.exists() || catxml.isDirectory()) {
            return null;
        }
        try {
            return parseCatalogXml(catxml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private BookInfoGroups parseCatalogXml(File file) throws XmlPullParserException,
            IOException {
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(true);
        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setInput(new FileInputStream(file), "UTF-8");
        BookInfoGroups groups = new BookInfoGroups();
        groups.initLists();

        // nodeCount counts nodes in the open tree, hasChildren is true while inside a tree, and
        // currentChapterIndex keeps that tree's id for its children's parentId.
        int nodeCount = 0;
        int globalIndex = 0;
        boolean hasChildren = false;
        int currentChapterIndex = 0;
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("tree")) {
                    // Attributes are read by position: the second is the title, the third the
                    // start page and the fifth the end page, so reordered attributes change their
                    // meaning.
                    String key = parser.getAttributeValue(1);
                    int page = Integer.valueOf(parser.getAttributeValue(2));
                    int endPage = Integer.valueOf(parser.getAttributeValue(4));
                    BookInfo2 chapter = new BookInfo2();
                    // globalIndex rises on every parser event, not only on tags, so ids are unique
                    // but not consecutive; text and end-tag events between two trees skip several
                    // numbers.
                    chapter.setId(String.valueOf(globalIndex));
                    chapter.setTitle(key);
                    chapter.setChild(false);
                    chapter.setExpandable(false);
                    chapter.setParentId("00");
                    chapter.setLevel(0);
                    chapter.setPageIndex(page);
                    chapter.setEndPage(endPage);
                    chapter.setExpanded(false);
                    groups.chapters.add(chapter);
                    groups.bookmarks.add(chapter);

                    hasChildren = true;
                    currentChapterIndex = globalIndex;
                } else if (tag.equals("node")) {
                    String key = parser.getAttributeValue(1);
                    int page = Integer.valueOf(parser.getAttributeValue(2));
                    int endPage = Integer.valueOf(parser.getAttributeValue(4));
                    BookInfo2 chapter = new BookInfo2();
                    chapter.setId(String.valueOf(globalIndex));
                    chapter.setTitle(key);
                    chapter.setChild(hasChildren);
                    chapter.setExpandable(false);
                    chapter.setParentId(hasChildren ? String.valueOf(currentChapterIndex) : "00");
                    chapter.setLevel(hasChildren ? 1 : 0);
                    chapter.setPageIndex(page);
                    chapter.setEndPage(endPage);
                    chapter.setExpanded(false);
                    if (!hasChildren) {
                        groups.chapters.add(chapter);
                    }
                    groups.bookmarks.add(chapter);
                    nodeCount++;
                }
            } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if (tag.equals("tree")) {
                    // Nodes inside a tree are never added to chapters, so the last chapter is the
                    // tree being closed. It becomes expandable only if it held at least one node.
                    if (nodeCount > 0) {
                        groups.chapters.get(groups.chapters.size() - 1).setExpandable(true);
                    }
                    nodeCount = 0;
                    hasChildren = false;
                }
            }
            parser.next();
            ++globalIndex;
        }

        // After the loop, globalIndex is the number of events stepped through, so it is above zero
        // whenever the file produced any event.
        List<ContentItem> items = session.getItems();
        if (items == null || items.isEmpty()) {
            return groups;
        }
        // Only items at positions 0 to 6 are examined; with loadPageInfo's layout these are start
        // offsets 1 to 7. Each item with a positive index yields a level-0 entry spanning page 1
        // to its start offset.
        int insertIndex = 0;
        int i = 0;
        for (ContentItem item : items) {
            if (i > 6) {
                break;
            }
            if (item.getIndex() > 0) {
                BookInfo2 chapter = new BookInfo2();
                chapter.setId("-1");
                chapter.setTitle(item.getLabel());
                chapter.setChild(false);
                chapter.setExpandable(false);
                chapter.setParentId("00");
                chapter.setLevel(0);
                chapter.setPageIndex(1);
                chapter.setEndPage(item.getStartOffset());
                chapter.setExpanded(false);
                // An entry whose label equals the compared string is appended at the end only when
                // globalIndex is not positive, and is skipped otherwise. Every other entry is
                // inserted at insertIndex, so the first two qualifying items land at positions 0
                // and 1, ahead of the parsed chapters.
                if (globalIndex <= 0 || !"".equalsIgnoreCase(item.getLabel())) {
                    if ("".equalsIgnoreCase(item.getLabel())) {
                        groups.chapters.add(groups.chapters.size(), chapter);
                        groups.bookmarks.add(groups.bookmarks.size(), chapter);
                    } else {
                        groups.chapters.add(insertIndex, chapter);
                        groups.bookmarks.add(insertIndex, chapter);
                    }
                }
                // insertIndex advances for every positive-index item, appended or skipped ones
                // included, so positions follow item order rather than the number actually
                // inserted.
                insertIndex++;
            }
            i++;
        }
        return groups;
    }
}
