/*
 * Wraps the native "mupdf1" library: static native calls open a document, count and select pages,
 * draw into a Bitmap and read the outline. Instance fields cache the page count and the size of
 * the current page. The outline can also be exported as an XML catalog. creatCatxml writes an
 * empty treeview skeleton to a file, then addCatxml parses that file, appends tree and node
 * elements for up to three outline levels, and save writes the DOM back to the same path.
 * addCatxml needs the skeleton to exist first.
 */
package com.artifex.mupdf;

import com.elnoren.reader.document.PageWordInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class MuPDFCore
{
    /**
     * Static, so every instance shares these; in this class only the static getters and setters
     * touch them.
     */
    public static float outputHeight;
    public static float outputWidth;
    /**
     * Refreshed by gotoPage after each page change, so they always describe the page in pageNum.
     */
    public float pageHeight;
    public float pageWidth;
    /**
     * -1 means no page is selected yet, so the first gotoPage always reaches the native side.
     */
    public int pageNum;
    /**
     * -1 means the pages are not counted yet; countPages fills this in, and gotoPage clamps
     * against it.
     */
    public int numPages;
    public Document dom;

    /**
     * A result from openFile of zero or less counts as failure and aborts construction with an
     * exception.
     */
    public MuPDFCore(final String path) throws Exception {
        pageNum = -1;
        numPages = -1;
        if (openFile(path) <= 0) {
            throw new Exception("Failed to open " + path);
        }
    }

    /**
     * The native methods are static and receive no instance, so the fields of an instance only
     * mirror the document and page held on the native side.
     */
    public static native int countPagesInternal();

    public static native void destroying();

    public static native void drawPage(final Bitmap p0, final int p1, final int p2, final int p3, final int p4, final int p5, final int p6);

    public static float getOutputHeight() {
        return MuPDFCore.outputHeight;
    }

    public static float getOutputWidth() {
        return MuPDFCore.outputWidth;
    }

    public static native OutlineItem[] getOutlineInternal();

    public static native float getPageHeight();

    public static native float getPageWidth();

    public static native void gotoPageInternal(final int p0);

    public static native boolean hasOutlineInternal();

    public static native int openFile(final String p0);

    public static void setOutputHeight(final float outputHeight) {
        MuPDFCore.outputHeight = outputHeight;
    }

    public static void setOutputWidth(final float outputWidth) {
        MuPDFCore.outputWidth = outputWidth;
    }

    static {
        // Runs once when the class initializes, binding the library before any native method is
        // called.
        System.loadLibrary("mupdf1");
    }

    private synchronized int countPagesSynchronized() {
        return countPagesInternal();
    }

    /**
     * Returns a fixed empty array without calling native code.
     */
    @Deprecated
    public synchronized RectF[] CalcSelRect(final int n, final float n2, final float n3, final float n4, final float n5, final int n6, final int n7) {
        return new RectF[0];
    }

    @Deprecated
    public synchronized String GetSelText(final int n, final float n2, final float n3, final float n4, final float n5, final int n6, final int n7) {
        return "";
    }

    /**
     * Needs catalogName to hold XML with a treeview element; otherwise item(0) is null, and the
     * resulting exception is caught and printed. Does nothing when the outline is null or empty.
     */
    public void addCatxml(final String catalogName) {
        OutlineItem[] allOutlineItems = getOutline();
        if (allOutlineItems == null || allOutlineItems.length == 0) {
            return;
        }
        else {
            DocumentBuilderFactory dbf = null;
            DocumentBuilder db = null;
            FileInputStream inputStream = null;

            try {
                dbf = DocumentBuilderFactory.newInstance();
                db = dbf.newDocumentBuilder();
                File f = new File(catalogName);
                inputStream = new FileInputStream(f);
                dom = db.parse(inputStream);
                if (dom != null) {
                    NodeList treeviewNodeList = dom.getElementsByTagName("treeview");
                    Element treeviewElement = (Element) treeviewNodeList.item(0);
                    // The bounds -1 and length take every level-0 item. Each map stores the item's
                    // array index as a string under "indexnum" and the item under "node".
                    List<Map<String, Object>> topLevelList = getlevlItem(allOutlineItems, 0, -1, allOutlineItems.length);
                    for (int i = 0; i < topLevelList.size(); i++) {
                        Map<String, Object> topLevelMap = topLevelList.get(i);
                        int topLevelIndexHigh = allOutlineItems.length;
                        Map<String, Object> topLevelMapNext = null;
                        if (topLevelList.size() > i + 1) {
                            topLevelMapNext = topLevelList.get(i + 1);
                        }
                        // Ids follow position: the first top-level entry is "p1", its second child
                        // "p1-2", and so on.
                        String pNum = "p" + (i + 1);
                        Element topLevelElement = addElement(dom, (OutlineItem) topLevelMap.get("node"), pNum, false);
                        treeviewElement.appendChild(topLevelElement);
                        int topLevelIndexLow = Integer.parseInt(topLevelMap.get("indexnum").toString());
                        if (topLevelMapNext != null) {
                            topLevelIndexHigh = Integer.parseInt(topLevelMapNext.get("indexnum").toString());
                        }
                        // A parent has no children when the next top-level item follows right
                        // after it, or when it is the last item. Example with levels [0,1,2,1,0]:
                        // index 4 is last and is skipped, while index 0 spans indexes 1 to 3.
                        if (topLevelIndexHigh == topLevelIndexLow + 1 || topLevelIndexLow == allOutlineItems.length - 1) {
                            continue;
                        }
                        List<Map<String, Object>> secLevelList = getlevlItem(allOutlineItems, 1, topLevelIndexLow, topLevelIndexHigh);
                        for (int j = 0; j < secLevelList.size(); j++) {
                            Map<String, Object> secLevelMap = secLevelList.get(j);
                            Map<String, Object> secLevelMapNext = null;
                            if (secLevelList.size() > j + 1) {
                                secLevelMapNext = secLevelList.get(j + 1);
                            }
                            int secLevelIndexLow = Integer.parseInt(secLevelMap.get("indexnum").toString());
                            int secLevelIndexHigh = topLevelIndexHigh;
                            if (secLevelMapNext != null) {
                                secLevelIndexHigh = Integer.parseInt(secLevelMapNext.get("indexnum").toString());
                            }
                            String secLevelId = pNum + "-" + (j + 1);
                            // Checks the whole top-level range, so a single level-2 item anywhere
                            // under the parent turns every one of its second-level entries into a
                            // "tree" element. In [0,1,2,1,0], indexes 1 and 3 both become tree.
                            boolean hasThirdLevel = hasThirdLevel(allOutlineItems, topLevelIndexLow, topLevelIndexHigh);
                            Element secLevelElement;
                            if (!hasThirdLevel) {
                                secLevelElement = addElement(dom, (OutlineItem) secLevelMap.get("node"), secLevelId, true);
                            } else {
                                secLevelElement = addElement(dom, (OutlineItem) secLevelMap.get("node"), secLevelId, false);
                            }
                            topLevelElement.appendChild(secLevelElement);
                            // In [0,1,2,1,0], index 3 has high bound 4, the top-level bound, so it
                            // equals 3+1 and gets no children.
                            if (secLevelIndexHigh == secLevelIndexLow + 1 || secLevelIndexLow == topLevelIndexHigh - 1) {
                                continue;
                            }
                            // In [0,1,2,1,0], index 1 has bounds 1 and 3, so index 2 becomes node
                            // "p1-1-1".
                            List<Map<String, Object>> thirdLevelList = getlevlItem(allOutlineItems, 2, secLevelIndexLow, secLevelIndexHigh);
                            for (int k = 0; k < thirdLevelList.size(); k++) {
                                Map<String, Object> secLevelMapNext2 = thirdLevelList.get(k);
                                String pId = secLevelId + "-" + (k + 1);
                                Element element = addElement(dom, (OutlineItem) secLevelMapNext2.get("node"), pId, true);
                                secLevelElement.appendChild(element);
                            }
                        }
                    }
                    // Overwrites the catalog file that was just parsed with the extended DOM.
                    save(catalogName);
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Children can only be appended to a "tree" element; a "node" element is meant as a leaf.
     * PageNumber converts the outline page to one-based, so page 0 becomes "1".
     */
    public Element addElement(Document document, OutlineItem outlineItem, String nodeId, boolean isLeaf) {
        Element element;
        if (isLeaf) {
            element = document.createElement("node");
        } else {
            element = document.createElement("tree");
        }
        element.setAttribute("id", nodeId);
        element.setAttribute("Caption", outlineItem.title);
        element.setAttribute("PageNumber", String.valueOf(outlineItem.page + 1));
        element.setAttribute("InsertPageNumber", "0");
        element.setAttribute("PageType", "6");

        return element;
    }

    /**
     * Calls native code only while numPages is negative, then reuses the cached count.
     */
    public int countPages() {
        if (numPages < 0) {
            numPages = this.countPagesSynchronized();
        }
        return numPages;
    }

    /**
     * Returns false when there is no outline or the skeleton is empty, and true only after the
     * write and flush succeed. Any existing file at the path is replaced.
     */
    public boolean creatCatxml(String catalogName) {
        if (!hasOutline()) {
            return false;
        } else {
            String xmlDate = initializeTxt();
            if (TextUtils.isEmpty(xmlDate)) {
                return false;
            }

            boolean isSucess = false;
            OutputStreamWriter outputStreamWriter = null;

            try {
                File f = new File(catalogName);
                FileOutputStream outputStream = new FileOutputStream(f);
                outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(xmlDate);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                isSucess = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    }
                    catch (IOException e) {
                    }
                }
            }

            return isSucess;
        }
    }

    /**
     * Being synchronized keeps page selection and drawing together against other synchronized
     * calls on this instance. The six int arguments pass straight to the native drawPage.
     */
    public synchronized void drawPage(final int pageNum, final Bitmap bitmap, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.gotoPage(pageNum);
        drawPage(bitmap, n, n2, n3, n4, n5, n6);
    }

    public synchronized OutlineItem[] getOutline() {
        return getOutlineInternal();
    }

    /**
     * gotoPage refreshes pageWidth and pageHeight, so the result is the size of the clamped page.
     */
    public synchronized PointF getPageSize(final int page) {
        this.gotoPage(page);
        return new PointF(this.pageWidth, this.pageHeight);
    }

    @Deprecated
    public synchronized PageWordInfo getPageWordInfo(final int n, final int n2, final int n3) {
        return new PageWordInfo();
    }

    /**
     * Both bounds are exclusive. For example, level 1 with bounds 0 and 4 over levels [0,1,2,1,0]
     * returns indexes 1 and 3.
     */
    public List<Map<String, Object>> getlevlItem(OutlineItem[] allOutlineItems, int level, int indexLow, int indexHigh) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < allOutlineItems.length; i++) {
            if (allOutlineItems[i].level == level && i > indexLow && i < indexHigh) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("indexnum", String.valueOf(i));
                map.put("node", allOutlineItems[i]);
                list.add(map);
            }
        }

        return list;
    }

    /**
     * Clamps into the range 0 to numPages-1 and skips the native call when that page is already
     * current.
     */
    public void gotoPage(int pageNum) {
        if (pageNum > this.numPages - 1) {
            pageNum = this.numPages - 1;
        } else if (pageNum < 0) {
            pageNum = 0;
        }
        if (this.pageNum == pageNum) {
            return;
        }
        gotoPageInternal(pageNum);
        this.pageNum = pageNum;
        this.pageWidth = this.getPageWidth();
        this.pageHeight = this.getPageHeight();
    }

    public synchronized boolean hasOutline() {
        return hasOutlineInternal();
    }

    /**
     * Bounds are exclusive, matching getlevlItem.
     */
    public boolean hasThirdLevel(OutlineItem[] allOutlineItems, int indexLow, int indexHigh) {
        for (int i = 0; i < allOutlineItems.length; i++) {
            if (i < indexHigh && i > indexLow && allOutlineItems[i].level == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Produces only an empty treeview root with a UTF-8, standalone declaration, and returns "" on
     * failure, which creatCatxml treats as failure.
     */
    public String initializeTxt() {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "treeview");
            xmlSerializer.endTag("", "treeview");
            xmlSerializer.endDocument();
            return writer.toString();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        return "";
    }

    public synchronized void onDestroy() {
        destroying();
    }

    /**
     * Does nothing until addCatxml has parsed a DOM. Errors are printed, and the stream is closed
     * in finally either way.
     */
    public synchronized void save(String path) {
        TransformerFactory transformerFactory = null;
        Transformer transformer = null;

        FileOutputStream fos = null;

        if (null == dom) {
            return;
        }
        File f = new File(path);
        try {
            transformerFactory = TransformerFactory.newInstance();
            transformer = transformerFactory.newTransformer();
            DOMSource domSource = new DOMSource(dom);
            fos = new FileOutputStream(f);
            StreamResult result = new StreamResult(fos);
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(domSource, result);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (null != transformer) {
                transformer.reset();
            }

            if (null != fos) {
                try {
                    fos.close();
                }
                catch (Exception e) {
                }
            }

        }
    }

    /**
     * Returns -1 without calling native code.
     */
    @Deprecated
    public int setReadMode(int readMode, float gamma) {
        return -1;
    }
}
