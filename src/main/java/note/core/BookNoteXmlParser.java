/*
 * Keeps one book's annotations in an XML DOM backed by a file and turns them into NoteData objects
 * for drawing. initDocument must run first: it parses an existing non-empty file, or imports one
 * from two other locations, or writes a fresh skeleton, and then loads it into document.
 * appendNote, updateNote, removeNote, removePage and clearPages edit Page elements under Notation
 * while holding lock, and each one returns the result of save. save writes the whole DOM to a temp
 * file and swaps it in. getPages and getPageNotes read the same DOM back and rescale coordinates
 * that were stored against a different page height.
 */
package note.core;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Xml;

import app.util2.CommonUtils2;

import app.bookpage.note.core.notes.data.NoteData;
import app.bookpage.util.FileSizes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Two monitors are used. initDocument and removeNote synchronize on the instance, while the
 * editors and save synchronize on lock, so removeNote holds both.
 */
public class BookNoteXmlParser {

	public static final String TAG = "BookNoteXmlParser";
	
	/**
	 * Used to build the import path noteDir/note/<bookId>.ann.
	 */
	public static final String NOTE_SUFFIX = ".ann";
	/**
	 * Names the scratch file that save writes next to filePath before replacing it.
	 */
	public static final String TEMP_SUFFIX = ".temp";
	
	public final int bufferSize = 1024;
	/**
	 * Stays null until initDocument parses successfully. While it is null, the readers return null
	 * and the editors and save return false.
	 */
	public Document document;
	public boolean loaded = false;
	public String bookId;
	public String bookName;
	/**
	 * Read by both import paths when the target file is missing or empty; set through setNoteDir.
	 */
	public String noteDir;
	/**
	 * Read by importFromBookDir, which runs only when the target file is missing or empty and the
	 * noteDir copy does not exist.
	 */
	public File rootDir;
	
	public float zoom = 1;
	
	/**
	 * Rewritten for each element in getPageNotes and then used there to decide whether the pen
	 * width is halved.
	 */
	public float scale = 1;
	
	/**
	 * These tag names are what appendNodeFor writes and what the two readers dispatch on; Link is
	 * only tested so it can be excluded.
	 */
	public final String TAG_LINE = "Line";
	public final String TAG_HIGHLIGHT = "HighLight";
	public final String TAG_NOTE = "Note";
	public final String TAG_FREEDOM_LINE = "FreedomLine";
	public final String TAG_LINK = "Link";

	public DocumentBuilderFactory factory;
	
	public DocumentBuilder builder;
	
	public float defaultPenWidth = 5;
	
	/**
	 * Set by initDocument; save writes the DOM back to this path.
	 */
	public String filePath;
	/**
	 * Stamps the datetime attribute. That second-resolution stamp is also the identity
	 * findNoteElement uses, and getPages parses it back to find each page's newest note.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public boolean modified = false;
	
	/**
	 * Guards every DOM edit and save, so a save never serializes a half-applied change made
	 * through these methods.
	 */
	public final Object lock = new Object();
	
	/**
	 * If ParserConfigurationException is thrown, builder stays null. The later parse in
	 * initDocument then fails inside its catch-all, and document stays null.
	 */
	public BookNoteXmlParser(String bookId, String bookName) {
		this.bookId = bookId;
		this.bookName = bookName;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			logError(e, "constructor");
		}
	}

	/**
	 * Prefers the noteDir copy and falls back to the book directory. true means an existing source
	 * file was found and copied to the target name.
	 */
	private boolean importNote(File note) {
		if (importFromNoteDir(note)) {
			return true;
		} else if (importFromBookDir(note)) {
			return true;
		}
		return false;
	}

	/**
	 * Copies rootDir/<bookId>/note.ann to the target and also into noteDir/note under the target's
	 * name. It then deletes the source, so this import can only succeed once.
	 */
	private boolean importFromBookDir(File note) {
		File annFile = new File(rootDir.getAbsolutePath() + File.separator + bookId + File.separator + "note.ann");
		if (annFile.exists()) {
			FileSizes.copyFile(annFile, note.getParentFile(), note.getName());
			FileSizes.copyFile(annFile, new File(noteDir + File.separator + "note"), note.getName());
			FileSizes.deleteFile(annFile);
			return true;
		}
		return false;
	}

	/**
	 * Unlike the book-directory import, this one leaves the source file in place.
	 */
	private boolean importFromNoteDir(File note) {
		File file = new File(noteDir + File.separator + "note" + File.separator + bookId + NOTE_SUFFIX);
		if (file.exists()) {
			FileSizes.copyFile(file, note.getParentFile(), note.getName());
			return true;
		} 
		return false;
	}
	
	/**
	 * Builds a Page element but does not attach it; callers append it under Notation. It bumps
	 * TotalPage NUM straight away, for example "3" to "4", so a TotalPage element with numeric NUM
	 * must exist, as the skeleton's NUM="0" provides.
	 */
	private Element createPageElement(NoteData note) {
		Element page = document.createElement("Page");
		page.setAttribute("Type", note.pageType);
		page.setAttribute("PageNum", note.pageNum);
		page.setAttribute("Insert", "0");
		page.setAttribute("Width", note.pageWidth);
		page.setAttribute("Height", note.pageHeight);
		Element total = (Element) document.getElementsByTagName("TotalPage").item(0);
		int pageCount = Integer.parseInt(total.getAttribute("NUM"));
		total.setAttribute("NUM", String.valueOf(++pageCount));
		return page;
	}
	
	/**
	 * Returns the first Notation element, or null when the document has none.
	 */
	private Element getNotationElement() {
		NodeList notationList = document.getElementsByTagName("Notation");
		if (notationList == null || notationList.getLength() == 0) {
			return null;
		}
		return (Element) notationList.item(0);
	}

	/**
	 * A null or empty path is ignored. All three branches below end in the same parse of
	 * targetFile. If createDocumentXml returns null, the method returns before parsing and leaves
	 * document as it was.
	 */
	public synchronized void initDocument(String filePath) {
		if (filePath == null || "".equals(filePath)) {
			return;
		}
		this.filePath = filePath;
		
		OutputStream fos = null;
		OutputStreamWriter osWriter = null;
		FileInputStream fis = null;
		
		try {
			File targetFile = new File(filePath);
			// A zero-length file counts as missing, so it can still be filled by an import or by a
			// new skeleton.
			if (targetFile.exists() && targetFile.length() != 0) {
				NoteLogger.log(bookId + "_" + bookName + " do create exist file:" + targetFile.length());
			} else if (!importNote(targetFile)) {
				NoteLogger.log(bookId + "_" + bookName + " do create");
				
				File parent = targetFile.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				targetFile.createNewFile();
				fos = new FileOutputStream(targetFile);
				// gb2312 matches the encoding declared in the skeleton and the encoding save
				// writes with.
				osWriter = new OutputStreamWriter(fos, "gb2312");
				
				String initXml = createDocumentXml();
				if (initXml != null) {
					osWriter.write(initXml);
					fos.flush();
					osWriter.flush();
				} else {
					return;
				}
			}
			
			// loaded becomes true only after a successful parse. Any other exception is caught by
			// the outer catch and leaves loaded as it was.
			fis = new FileInputStream(targetFile);
			try {
				document = builder.parse(fis);
				loaded = true;
				NoteLogger.log(bookId + "_" + bookName + " do create parse success");
			} catch (SAXException e) {
				NoteLogger.log(bookId + "_" + bookName + " do create parse fail");
				// "loaded" is reset together with "document".
				document = null;
				loaded = false;
			}
		} catch (Exception e) {
			logError(e, "loadDom");
		} finally {
			// Streams that were never opened are null, so their close throws and the empty catch
			// absorbs it.
			try { fos.close(); } catch (Exception e) {}
			try { osWriter.close(); } catch (Exception e) {}
			try { fis.close(); } catch (Exception e) {}
		}
		
	}

	/**
	 * Returns false when no element matches page, tag and datetime; otherwise it detaches the
	 * element and returns the result of save.
	 */
	public synchronized boolean removeNote(NoteData note) {
		synchronized (lock) {
			Element element = findNoteElement(note);
			if (element == null) {
				return false;
			}
			Element parent = (Element) element.getParentNode();
			parent.removeChild(element);
			return save();
		}
	}
	
	/**
	 * Width and Height are the absolute spans between the start and end points. The current time
	 * is written both to the attribute and to note.datetime, so the caller's object can find this
	 * element later.
	 */
	private Element createFreedomLineElement(NoteData note) {
		Element line = document.createElement(TAG_FREEDOM_LINE);
		line.setAttribute("PenWidth", String.valueOf(note.penWidth));
		line.setAttribute("Relative", "0," + note.pageWidth + "," + note.pageHeight);
		line.setAttribute("X", String.valueOf(note.startPoint.x));
		line.setAttribute("Y", String.valueOf(note.startPoint.y));
		line.setAttribute("Width", String.valueOf(Math.abs(note.endPoint.x - note.startPoint.x)));
		line.setAttribute("Height", String.valueOf(Math.abs(note.endPoint.y - note.startPoint.y)));
		line.setAttribute("Color", String.valueOf(convertColor(note.color)));
		line.setAttribute("datetime", note.datetime = dateFormat.format(new Date()));
		return line;
	}

	/**
	 * Searches only the first Page whose PageNum and Type match, then looks inside it for an
	 * element with the note's tag and the same non-empty datetime. Because datetime has one-second
	 * resolution, two notes of the same tag made in the same second look identical here.
	 */
	private Element findNoteElement(NoteData note) {
		if (document == null || note == null) {
			return null;
		}
		
		NodeList pageList = document.getElementsByTagName("Page");
		if (pageList == null || pageList.getLength() == 0) {
			return null;
		}
		Element pageElement = null;
		String pageNum = null;
		String pageType = null;
		boolean match = false;
		
		for (int j = 0; j < pageList.getLength(); j++) {
			pageElement = (Element) pageList.item(j);
			pageNum = pageElement.getAttribute("PageNum");
			pageType = pageElement.getAttribute("Type");
			// note.pageNum and note.pageType must be non-null, because equals is called on them.
			if (note.pageNum.equals(pageNum) && note.pageType.equals(pageType)) {
				match = true;
				break;
			}
		}
		if (!match) {
			return null;
		}
		
		NodeList children = pageElement.getChildNodes();
		if (children == null || children.getLength() == 0) {
			return null;
		}
		
		// The last matching child wins
		Element found = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (!(child instanceof Element)) {
				continue;
			}
			Element element = (Element) child;
			String tagName = element.getTagName();
			String datetime = element.getAttribute("datetime");
			if (note.tagName.equals(tagName) && !TextUtils.isEmpty(note.datetime) && note.datetime.equals(datetime)) {
				found = element;
			}
		}
		return found;
	}
	
	/**
	 * Rewrites the matched element in place. setCommonAttributes stamps a fresh datetime into both
	 * the element and newData, so the note's identity moves to the update time and the caller's
	 * object keeps matching.
	 */
	public boolean updateNote(NoteData newData) {
		synchronized (lock) {
			Element element = findNoteElement(newData);
			if (element == null) {
				return false;
			}
			// Type 6 returns false before any attribute is changed in the DOM, and nothing is
			// saved.
			if (newData.noteType == 6) {
				return false;
			}
			// PenWidth is written before setCommonAttributes because that method copies it into
			// Width or Height when a span is zero.
			element.setAttribute("PenWidth", String.valueOf(newData.penWidth));
			setCommonAttributes(element, newData);
			// Type 5 rewrites its point lists. Type 2 sets Text and overrides Color with textColor
			// instead of color.
			if (newData.noteType == 5) {
				setPointsAttributes(element, newData);
			} else if (newData.noteType == 2) {
				element.setAttribute("Text", newData.text);
				element.setAttribute("Relative", "0," + newData.pageWidth + "," + newData.pageHeight);
				element.setAttribute("Color", String.valueOf(convertColor(newData.textColor)));
			}
			// These replace the integer X and Y from setCommonAttributes, including the type 1 pen
			// offset, with the raw float start point.
			element.setAttribute("X", String.valueOf(newData.startPoint.x));
			element.setAttribute("Y", String.valueOf(newData.startPoint.y));
			return save();
		}
	}

	/**
	 * Types 1 and 4 both become HighLight, 2 becomes Note, 3 becomes Line and 5 becomes
	 * FreedomLine. Any other type creates nothing and returns false.
	 */
	private boolean appendNodeFor(Element page, NoteData note) {
		if (page == null || note == null) {
			return false;
		}
		Element child = null;
		switch (note.noteType) {
			case 1 :
				child = document.createElement("HighLight");
				child.setAttribute("PenWidth", String.valueOf(note.penWidth));
				setCommonAttributes(child, note);
				// Replaces the top-edge Y with endPoint.y minus half the pen width. For example,
				// endPoint.y 200 and PenWidth 10 give Y "195.0".
				child.setAttribute("Y", String.valueOf(note.endPoint.y - Float.parseFloat(child.getAttribute("PenWidth")) / 2));
				break;
			case 2:
				child = createNoteElement(page, note);
				break;
			case 3:
				child = document.createElement("Line");
				child.setAttribute("PenWidth", String.valueOf(note.penWidth));
				setCommonAttributes(child, note);
				break;
			case 4:
				// No PenWidth is set for type 4, so a zero span copies getAttribute's empty string
				// into Width or Height.
				child = document.createElement("HighLight");
				setCommonAttributes(child, note);
				break;
			case 5:
				child = createFreedomLineElement(note);
				if (child != null) {
					setPointsAttributes(child, note);
				}
				break;
		}
		if (child != null) {
			page.appendChild(child);
			return true;
		}
		return false;
	}

	/**
	 * Builds the empty skeleton: Notation holds Book, Noter and TotalPage with NUM 0, and no Page
	 * elements, so the first appendNote creates one. Returns null when bookId is null or
	 * serialization throws.
	 */
	private String createDocumentXml() {
		if (bookId == null) {
			return null;
		}
		String xml = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringWriter xmlWriter = null;
		XmlSerializer serializer = null;
		try {
			serializer = Xml.newSerializer();
			xmlWriter = new StringWriter();
			serializer.setOutput(xmlWriter);
			serializer.startDocument("gb2312", true);
			//书注
			serializer.startTag("", "Notation");
				serializer.attribute("", "Version", "1.0");
				//书籍信息
				serializer.startTag("", "Book");
					serializer.startTag("", "BookName");
					serializer.attribute("", "value", CommonUtils2.isNotBlank(bookName) ? bookName : "");
					serializer.endTag("", "BookName");
					serializer.startTag("", "Author");
					serializer.attribute("", "value", "");
					serializer.endTag("", "Author");
					serializer.startTag("", "Publisher");
					serializer.attribute("", "value", "");
					serializer.endTag("", "Publisher");
					serializer.startTag("", "PublishTime");
					serializer.attribute("", "value", "");
					serializer.endTag("", "PublishTime");
					serializer.startTag("", "SSnum");
					serializer.attribute("", "value", bookId);
					serializer.endTag("", "SSnum");
				serializer.endTag("", "Book");
				serializer.startTag("", "Noter");
					serializer.startTag("", "UserID");
					serializer.attribute("", "value", "");
					serializer.endTag("", "UserID");
					serializer.startTag("", "CreateTime");
					serializer.attribute("", "value", dateFormat.format(new Date()));
					serializer.endTag("", "CreateTime");
					serializer.startTag("", "ModifyTime");
					serializer.attribute("", "value", "");
					serializer.endTag("", "ModifyTime");
				serializer.endTag("", "Noter");
				//页注
				serializer.startTag("", "TotalPage");
				serializer.attribute("", "NUM", "0");
				serializer.endTag("", "TotalPage");
			serializer.endTag("", "Notation");
			serializer.endDocument();
			xml = xmlWriter.toString();
		} catch (Exception e) {
			logError(e, "onCreate");
		} finally {
			try {
				if (serializer != null) {
					serializer.flush();
				}
				if (xmlWriter != null) {
					xmlWriter.flush();
					xmlWriter.close();
				} 
			} catch (IOException e) {
				logError(e, "onCreate");
			}
		}
		return xml;
	}
	
	/**
	 * X and Y are the start point truncated to int; Width and Height are absolute spans. Example
	 * for type 1: start (100.7, 50), end (160, 50), pen 10. x becomes 100 then 95, y becomes 45,
	 * Width is 69.3, and Height is 0 + 10, written as "10.0".
	 */
	private void setCommonAttributes(Element e, NoteData note) {
		float width = Math.abs(note.endPoint.x - note.startPoint.x);
		float height = Math.abs(note.endPoint.y - note.startPoint.y);
		e.setAttribute("Relative", "0," + note.pageWidth + "," + note.pageHeight);
		int x = (int) note.startPoint.x;
		int y = (int) note.startPoint.y;
		
		if (note.noteType == 1) {
			// The compound assignment computes in float and narrows back to int, so 100 - 5.0 is
			// stored as 95.
			x -= note.penWidth / 2;
			y -= note.penWidth / 2;
			width += note.penWidth;
			height += note.penWidth;
		}
		
		e.setAttribute("X", String.valueOf(x));
		e.setAttribute("Y", String.valueOf(y));
		// For a zero span, type 3 writes "0" and every other type copies the PenWidth attribute,
		// which the caller must already have set.
		if (width != 0) {
			e.setAttribute("Width", String.valueOf(width));
		} else {
			if (note.noteType == 3) {
				e.setAttribute("Width", "0");
			} else {
				e.setAttribute("Width", e.getAttribute("PenWidth"));
			}
		}
		if (height != 0) {
			e.setAttribute("Height", String.valueOf(height));
		} else {
			if (note.noteType == 3) {
				e.setAttribute("Height", "0");
			} else {
				e.setAttribute("Height", e.getAttribute("PenWidth"));
			}
		}
		e.setAttribute("Color", String.valueOf(convertColor(note.color)));
		e.setAttribute("datetime", note.datetime = dateFormat.format(new Date()));
	}

	/**
	 * Removes every Page, resets TotalPage NUM to 0 and saves. When there are no pages it returns
	 * false without saving.
	 */
	public boolean clearPages() {
		synchronized (lock) {
			if (document == null) {
				return false;
			}
			NodeList pages = document.getElementsByTagName("Page");
			if (pages == null || pages.getLength() == 0) {
				return false;
			}
			
			int length = pages.getLength();
			// The length is cached because a NodeList from getElementsByTagName is live. Removing
			// pages shifts the later indexes, so this loop walks from the end.
			for (int i = length - 1; i >= 0; i--) {
				Node page = pages.item(i);
				Node parent = page.getParentNode();
				parent.removeChild(page);
			}
			
			Element total = (Element) document.getElementsByTagName("TotalPage").item(0);
			total.setAttribute("NUM", "0");
			return save();
		}
	}
	
	public boolean isLoaded(){
		return loaded;
	}

	public void setNoteDir(String noteDir) {
		this.noteDir = noteDir;
	}
	
	/**
	 * Always a fixed 72 by 72 box. On creation it uses note.color, while updateNote later writes
	 * textColor instead.
	 */
	private Element createNoteElement(Element parent, NoteData note) {
		Element e = document.createElement(TAG_NOTE);
		e.setAttribute("Relative", "0," + note.pageWidth + "," + note.pageHeight);
		e.setAttribute("X", String.valueOf(note.startPoint.x));
		e.setAttribute("Y", String.valueOf(note.startPoint.y));
		e.setAttribute("Width", "72");
		e.setAttribute("Height", "72");
		e.setAttribute("Color", String.valueOf(convertColor(note.color)));
		e.setAttribute("datetime", note.datetime = dateFormat.format(new Date()));
		e.setAttribute("Text", note.text);
		return e;
	}

	/**
	 * Serializes the entire DOM with GB2312 encoding. If the transform fails, the temp file is
	 * deleted and filePath is left untouched.
	 */
	public boolean save() {
		
		synchronized (lock) {
			
			NoteLogger.log(bookId + "_" + bookName + " save start");
			
			if (document == null || filePath == null) {
				return false;
			}
			
			File file = new File(filePath);
			// The temp file goes in the same directory as the target, named bookId_<millis>.temp,
			// so renaming it stays within one directory.
			File temp = new File(file.getParent(), (bookId + "_" + System.currentTimeMillis() + TEMP_SUFFIX));
			Transformer form = null;
			FileOutputStream fos = null;
			try {
				form = TransformerFactory.newInstance().newTransformer();
				DOMSource ds = new DOMSource(document);
				if (!temp.exists()) {
					temp.createNewFile();
				}
				fos = new FileOutputStream(temp);
				StreamResult sr = new StreamResult(fos);
				form.setOutputProperty(OutputKeys.ENCODING, "GB2312");
				form.transform(ds, sr);
			} catch (Exception e) {
				logError(e, "save");
				NoteLogger.log(bookId + "_" + bookName + " save fail");
				temp.delete();
				return false;
			} finally {
				try {
					if(fos!=null){
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (form != null) {
					try {
						form.reset();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			NoteLogger.log(bookId + "_" + bookName + " save success");
			// The original is deleted first and the temp file is then renamed to filePath.
			if (temp.exists()) {
				NoteLogger.log(bookId + "_" + bookName + " delete old:" + file.length() + " new:" + temp.length());
				file.delete();
				temp.renameTo(file);
			}
			return true;
		
		}
		
	}

	/**
	 * Builds one summary map per page for listing. A page is skipped if its Type is empty, its
	 * Height is zero or missing, or it has no children. The links list is always returned empty,
	 * because Link elements are never collected.
	 */
	public List<Map<String, Object>> getPages() {
		if (document == null) {
			return null;
		}
		NodeList pageNodes = document.getElementsByTagName("Page");
		if (pageNodes == null || pageNodes.getLength() == 0) {
			return null;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < pageNodes.getLength(); i++) {
			Element page = (Element) pageNodes.item(i);
			String pageNum = page.getAttribute("PageNum");
			String type = page.getAttribute("Type");
			if (type == null || "".equals(type)) {
				continue;
			}
			int pageType = Integer.parseInt(type);
			// Height must be integer text or empty; a decimal value makes parseIntSafe throw.
			float pageHeight = parseIntSafe(page.getAttribute("Height"));
			if (pageHeight == 0) {
				continue;
			}
			// For example, a page Height of 1030 gives a zoomValue of 0.1.
			float zoomValue = 103f / pageHeight;

			Map<String, Object> pageData = new HashMap<String, Object>();
			List<NoteData> lines = new ArrayList<NoteData>();
			List<NoteData> liberalLs = new ArrayList<NoteData>();
			List<NoteData> HighLts = new ArrayList<NoteData>();
			List<NoteData> notes = new ArrayList<NoteData>();       //文本直接添加的notelist
			List<NoteData> links = new ArrayList<NoteData>();

			long pageDatetime = 0;
			NodeList children = page.getChildNodes();
			if (children == null || children.getLength() == 0) {
				continue;
			}
			for (int j = 0; j < children.getLength(); j++) {
				Node node = children.item(j);
				if (node instanceof Element) {
					Element element = (Element) node;
					float x = parseFloatSafe(element.getAttribute("X"));
					float y = parseFloatSafe(element.getAttribute("Y"));
					float width = parseFloatSafe(element.getAttribute("Width"));
					float height = parseFloatSafe(element.getAttribute("Height"));
					float x2 = x + width;
					float y2 = y + height;
					String datetime = element.getAttribute("datetime");


					try {
						// An empty or malformed datetime throws ParseException, which is printed
						// and skipped, so that element does not affect the page's newest time.
						long datetimeLong = dateFormat.parse(datetime).getTime();
						if (datetimeLong > pageDatetime)
							pageDatetime = datetimeLong;
					} catch (ParseException e) {
						e.printStackTrace();
					}

					String relative = element.getAttribute("Relative");
					String[] dimen = relative.split(",");
					// An element whose Relative height is zero is skipped. A height that differs
					// from the page's is scaled by 2 × pageHeight / rh: page 800 with rh 400 gives
					// a ratio of 4, and with rh 1600 a ratio of 1.
					if (dimen != null && dimen.length == 3) {
						float rh = parseFloatSafe(dimen[2]);
						if (rh == 0f) {
							continue;
						}
						float ratio = 1;
						if (rh != pageHeight) {
							ratio = pageHeight / rh;
							ratio *= 2;
							x *= ratio;
							y *= ratio;
							x2 *= ratio;
							y2 *= ratio;
						}
					}
					NoteData note = new NoteData();
					note.startPoint = new PointF(x, y);
					note.endPoint = new PointF(x2, y2);
					String strPen = element.getAttribute("PenWidth");
					String strColor = element.getAttribute("Color");
					if (!"".equals(strPen) && strPen != null) {
						note.penWidth = Float.parseFloat(strPen);
					}
					if (!"".equals(strColor) && strColor != null) {
						// Reading runs convertColor again, which reverses the byte swap done on
						// write and gives back the original RGB with alpha 0x80.
						note.color = convertColor(Integer.parseInt(strColor));
					}
					if (TAG_LINE.equals(element.getTagName())) {
						lines.add(note);
					} else if (TAG_HIGHLIGHT.equals(element.getTagName())) {
						HighLts.add(note);
					} else if (TAG_FREEDOM_LINE.equals(element.getTagName())) {
						parsePoints(note, element, x, y);
						liberalLs.add(note);
					} else if (!TAG_LINK.equals(element.getTagName()) && TAG_NOTE.equals(element.getTagName())) {
						note.text=element.getAttribute("Text");
						notes.add(note);
					}
				}
			}
			pageData.put("pageNum", pageNum);
			pageData.put("pageType", pageType);
			pageData.put("zoomValue", zoomValue);
			pageData.put("lines", lines);
			pageData.put("liberalLs", liberalLs);
			pageData.put("highLts", HighLts);
			pageData.put("notes",notes);
			pageData.put("links", links);
			pageData.put("haszoomimg", true);
			pageData.put("datetime", pageDatetime);
			list.add(pageData);
		}
		return list;
	}
    
	/**
	 * Null or empty text gives 0; any other non-numeric text throws NumberFormatException.
	 */
	private float parseFloatSafe(String s) {
		if (s == null || s.equals("")) {
			return 0;
		}
		return Float.parseFloat(s);
	}
	
	private int parseIntSafe(String s) {
		if (s == null || s.equals("")) {
			return 0;
		}
		return Integer.parseInt(s);
	}


	/**
	 * Returns drawable notes for the first Page matching both number and type. It returns null
	 * when there is no document, no pages, no match, or the matched page has no children. A match
	 * with zero Width or Height is skipped, and the search continues to later pages.
	 */
	public List<NoteData> getPageNotes(String current_page_num, String pageType, int state_width, int page_width) {
		if (document == null) {
			return null;
		}
		NodeList pageNodes = document.getElementsByTagName("Page");
		if (pageNodes == null || pageNodes.getLength() == 0) {
			return null;
		}
		for (int i = 0; i < pageNodes.getLength(); i++) {
			Element page = (Element) pageNodes.item(i);
			String pageNum = page.getAttribute("PageNum");
			String pageTypeTxt = page.getAttribute("Type");
			if (!current_page_num.equals(pageNum) || !pageType.equals(pageTypeTxt)) {
				continue;
			}
			NodeList children = page.getChildNodes();
			if (children == null || children.getLength() == 0) {
				return null;
			}
			
			float width = parseIntSafe(page.getAttribute("Width"));
			float height = parseIntSafe(page.getAttribute("Height"));
			
			if (width == 0 || height == 0) {
				continue;
			}
			
			zoom = (page_width / height);
			zoom = 1;
			NoteData note = null;
			List<NoteData> noteList = new ArrayList<NoteData>();
			for (int j = 0; j < children.getLength(); j++) {
				Node node = children.item(j);
				if (node instanceof Element) {
					Element element = (Element) node;
					float x = parseFloatSafe(element.getAttribute("X"));
					float y = parseFloatSafe(element.getAttribute("Y"));
					float width1 = parseFloatSafe(element.getAttribute("Width"));
					float height1 = parseFloatSafe(element.getAttribute("Height"));
					float x2 = x + width1;
					float y2 = y + height1;
					String relative = element.getAttribute("Relative");
					String[] dimen = relative.split(",");
					if (dimen != null && dimen.length == 3) {
						// This parses directly, so an empty third part of Relative throws here,
						// while getPages would treat it as 0.
						float rh = Float.parseFloat(dimen[2]); 
						if (rh == 0f) {
							continue;
						}
						// With page Height 800, rh 400 gives a scale of 4, and the pen width below
						// is halved. Because scale is a field, an element without a three-part
						// Relative reuses the previous element's scale.
						if (rh != height) {
							scale = height / rh;
							scale = 2 * scale;
							x = scale * x;
							y = scale * y;
							x2 = scale * x2;
							y2 = scale * y2;
						} else {
							scale = 1;
						}
					}
					
					note = new NoteData();
					note.startPoint = new PointF(x, y);
					note.endPoint = new PointF(x2, y2);
					String strPen = element.getAttribute("PenWidth");
					String strColor = element.getAttribute("Color");
					note.datetime = element.getAttribute("datetime");
					if (!TextUtils.isEmpty(strPen)) {
						note.penWidth = Float.parseFloat(strPen) * (scale == 1 ? 1 : 0.5f);
					} else {
						// Defaults when the attributes are absent: pen width 5 and the color
						// 0x800000ff.
						note.penWidth = 5;
					}
					if (!TextUtils.isEmpty(strColor)) {
						note.color = convertColor(Integer.parseInt(strColor));
					} else {
						note.color = 0x800000ff;
					}
					if (TAG_LINE.equals(element.getTagName())) {
						// Snap the line to horizontal or vertical
						if (Math.abs(x2 - x) > Math.abs(y2 - y)) {
							y2 = y;
							x = x2;
						}
						note.tagName = TAG_LINE;
						note.endPoint.x = x;
						note.endPoint.y = y2;
						noteList.add(note);
					} else if (TAG_HIGHLIGHT.equals(element.getTagName())) {
						note.tagName = TAG_HIGHLIGHT;
						float dx = Math.abs(x2 - x);
						float dy = Math.abs(y2 - y);
						// A box larger than 20 on both axes is kept. Otherwise it is flattened
						// onto its longer axis: dx 100 with dy 10 keeps y2 equal to y.
						if (dx > 20f && dy > 20f) {
						} else if (dx > dy) {
							y2 = y;
						} else {
							x2 = x;
						}
						note.endPoint.x = x2;
						note.endPoint.y = y2;
						noteList.add(note);
					} else if (TAG_FREEDOM_LINE.equals(element.getTagName())) {
						note.tagName = TAG_FREEDOM_LINE;
						parsePoints(note, element, x, y);
						noteList.add(note);
					} else if (!TAG_LINK.equals(element.getTagName()) && TAG_NOTE.equals(element.getTagName())) {
						note.tagName = TAG_NOTE;
						note.text = element.getAttribute("Text");
						// Forces full alpha, so 0x80112233 becomes 0xff112233.
						note.textColor = note.color|0xff000000;
						noteList.add(note);
					}
				}
			}
			return noteList;
		}
		return null;
	}

	/**
	 * Pairs the comma lists up to the shorter length and stops at the first empty entry. A point
	 * is dropped when it lies within 5 units on both axes of the last kept point: (100,100),
	 * (103,102), (110,102) keeps the first and third. The offset ties the first point to the
	 * element's X and Y.
	 */
	private void parsePoints(NoteData note, Element element, float pageX, float pageY) {
		String x = element.getAttribute("POINTX");
		String y = element.getAttribute("POINTY");
		List<PointF> points = new ArrayList<PointF>();
		// The trailing comma from setPointsAttributes gives no extra piece, because split drops
		// trailing empty strings.
		String[] xs = x.split(",");
		String[] ys = y.split(",");
		int len = Math.min(xs.length, ys.length);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < len; i++) {
			if (TextUtils.isEmpty(xs[i]) || TextUtils.isEmpty(ys[i])) {
				break;
			}
			float nx = Float.parseFloat(xs[i]);
			float ny = Float.parseFloat(ys[i]);
			if (Math.abs(lastX - nx) < 5f && Math.abs(lastY - ny) < 5f) {
			} else {
				points.add(new PointF(nx, ny));
				lastX = nx;
				lastY = ny;
			}
		}
		
		if (points.size() > 0) {
			note.offsetX = points.get(0).x - pageX;
			note.offsetY = points.get(0).y - pageY;
		}
		note.points = points;
	}
	
	// Reverses the order of the three low bytes and sets the alpha byte to 0x80
	private int convertColor(int color) {
		// Example: 0xFF112233 gives bytes 0x33, 0x22, 0x11 and the result 0x80332211. Feeding
		// 0x80332211 back in gives 0x80112233, so applying it twice restores the RGB order.
		int[] byteArray = new int[3];
		for (int i = 0; i < byteArray.length; i++) {
			byteArray[i] = color >> (i * 8) & 0xff;
		}
		// Each shifted byte occupies its own byte position, so adding them never carries into the
		// alpha byte.
		int c = 0x80000000;
		for (int i = 0; i < byteArray.length; i++) {
			c += byteArray[i] << ((2 - i) * 8);
		}
		return c;
	}

	/**
	 * Requires a non-empty page number and type. The note is appended to the first matching Page,
	 * or to a new Page created under Notation. The return value is the result of save.
	 */
	public boolean appendNote(NoteData note) {

		synchronized (lock) {

			NoteLogger.log(bookId + "_" + bookName + " append start");

			if (document == null || note == null) {
				return false;
			}
			if (TextUtils.isEmpty(note.pageNum) || TextUtils.isEmpty(note.pageType)) {
				return false;
			}
			NodeList pageNodes = document.getElementsByTagName("Page");
			if (pageNodes == null || pageNodes.getLength() == 0) {
				// With no pages yet, the first Page is created directly under Notation.
				Element page = createPageElement(note);
				Element notation = getNotationElement();
				if (notation == null) {
					return false;
				}
				notation.appendChild(page);
				appendNodeFor(page, note);
			} else {
				boolean exist = false;
				Element page;
				for (int j = 0; j < pageNodes.getLength(); j++) {
					page = (Element) pageNodes.item(j);
					String pageNum = page.getAttribute("PageNum");
					String type = page.getAttribute("Type");
					if (note.pageNum.equals(pageNum) && note.pageType.equals(type)) {
						exist = true;
						appendNodeFor(page, note);
						break;
					}
				}
				if (!exist) {
					Element newPage = createPageElement(note);
					Element notation = getNotationElement();
					if (notation == null) {
						return false;
					}
					notation.appendChild(newPage);
					appendNodeFor(newPage, note);
				}
			}

			NoteLogger.log(bookId + "_" + bookName + " append end");

			return save();

		}

	}
	
	/**
	 * Removes every Page matching both values, including duplicates, then saves even when nothing
	 * matched. pageNum and pageType must be non-null.
	 */
	public boolean removePage(String pageNum, String pageType) {

		synchronized (lock) {

			if (document == null) {
				return false;
			}
			NodeList pageNodes = document.getElementsByTagName("Page");
			if (pageNodes == null || pageNodes.getLength() == 0) {
				return false;
			}
			// Removing from the live list shifts later pages down, so the loop walks from the end.
			int removed = 0;
			for (int i = pageNodes.getLength() - 1; i >= 0; i--) {
				Element page = (Element) pageNodes.item(i);
				String pageNum1 = page.getAttribute("PageNum");
				String type = page.getAttribute("Type");
				if (pageNum.equals(pageNum1) && pageType.equals(type)) {
					Node parent = page.getParentNode();
					parent.removeChild(page);
					removed++;
				}
			}
			// NUM is decremented by the number of pages removed.
			Element total = (Element) document.getElementsByTagName("TotalPage").item(0);
			int pageCount = Integer.parseInt(total.getAttribute("NUM"));
			total.setAttribute("NUM", String.valueOf(pageCount - removed));
			return save();
		}
		
	}
	
	/**
	 * Each coordinate is followed by a comma: points (1,2) and (3,4) give POINTX "1.0,3.0," and
	 * POINTY "2.0,4.0,". note.points must be non-null.
	 */
	private void setPointsAttributes(Element line, NoteData note) {
		String xs = "";
		String ys = "";
		for (PointF point : note.points) {
			xs += String.valueOf(point.x) + ",";
			ys += String.valueOf(point.y) + ",";
		}
		line.setAttribute("POINTX", xs);
		line.setAttribute("POINTY", ys);
	}
	
	private void logError(Exception e, String oper) {
		try {
			String tag = TAG + ":" + oper;
			String message = e.getMessage();
			StackTraceElement[] elements = e.getStackTrace(); 
			for (StackTraceElement el : elements) {
				tag = TAG + ":" + oper;
				message = el.toString();
			}
		} catch (Exception e2) {
			String tag = ":error " + e2.getMessage();
		}
	}

	public void setRootDir(File rootDir) {
		this.rootDir = rootDir;
	}
	
}
