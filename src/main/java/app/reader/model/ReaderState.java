/*
 * Mutable holder for the state of the book being read: a local Book or a CBookOnline (chosen by
 * useOnlineBook), its directory and cache folder, chapter and page position, page sizes and layout
 * values. Setters store values as given without checks. getSsId picks the id source from the
 * online flag. setBookDir derives absolutePath and cacheDir from the directory and creates the
 * cache folder on disk.
 */
package app.reader.model;

import com.elnoren.document.Book;
import com.elnoren.router.reader.bean.CBookOnline;

import java.io.File;
import java.util.List;

public class ReaderState {

	public boolean useOnlineBook;
	public Book book;
	public CBookOnline onlineBook;
	public List<ContentItem> items;
	public File bookDir;
	/**
	 * Starts at -1, which is no valid list index, until setChapterIndex is called.
	 */
	public int chapterIndex = -1;
	public String title;
	public String cacheDir;
	public String absolutePath;
	public String name;
	public File pdfFile;
	public int[] widths;
	public int[] heights;
	public int totalPages;
	public int pageCount;
	public int currentPage;
	public int fontSize;
	public int lineCount;
	public PageState pageState;
	public int pageMode;
	
	{
		// Both book objects exist from construction, so getSsId has an object to ask until a
		// setter replaces one with null.
		book = new Book();
		onlineBook = new CBookOnline();
	}

	public void setBookDir(File bookDirectory) {
		bookDir = bookDirectory;
		// A null directory throws NullPointerException here before any field but bookDir changes.
		absolutePath = bookDirectory.getAbsolutePath();
		// For example, directory dir gives cacheDir dir/pdf_cache; the field is set whether or not
		// mkdirs succeeds.
		File cacheFolder = new File(bookDirectory, "pdf_cache");
		if (!cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}
		cacheDir = cacheFolder.getAbsolutePath();
	}

	public Book getBook() {
		return this.book;
	}

	public void setCurrentPage(int pos) {
		currentPage = pos;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public CBookOnline getOnlineBook() {
		return onlineBook;
	}

	public void setPageCount(int count) {
		// pageCount and totalPages are separate fields, and neither setter updates the other.
		pageCount = count;
	}

	public int getChapterIndex() {
		return this.chapterIndex;
	}

	public String getTitle() {
		return this.title;
	}

	public File getBookDir() {
		return this.bookDir;
	}

	public File getPdfFile() {
		return this.pdfFile;
	}

	public int[] getHeights() {
		return this.heights;
	}

	public int[] getWidths() {
		return this.widths;
	}

	public int getFontSize() {
		return this.fontSize;
	}

	public List<ContentItem> getItems() {
		return items;
	}

	public String getCacheDir() {
		return cacheDir;
	}

	public String getSsId() {
		// Until setOnlineBook(true) is called, the id comes from the local Book even if
		// setOnlineBookInfo was called.
		return this.useOnlineBook ? this.onlineBook.getSsId() : book.getSsId();
	}

	public int getLineCount() {
		return lineCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getName() {
		return name;
	}

	public boolean isOnlineBook() {
		return useOnlineBook;
	}

	public void setTotalPages(int nums) {
		this.totalPages = nums;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setChapterIndex(int itemIndex) {
		chapterIndex = itemIndex;
	}

	public void setFontSize(int nFontSize) {
		this.fontSize = nFontSize;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public PageState getPageState() {
		return this.pageState;
	}

	public void setBookDirectory(File bookDir) {
		// Unlike setBookDir, this replaces only bookDir: absolutePath and cacheDir keep their old
		// values and no folder is created.
		this.bookDir = bookDir;
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWidths(int[] widths) {
		// The array is kept by reference, so later changes made by the caller show through
		// getWidths().
		this.widths = widths;
	}

	public void setPdfFile(File pdfFile) {
		this.pdfFile = pdfFile;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOnlineBook(boolean bOnlineBook) {
		// Only flips which book getSsId reads; the book objects themselves are replaced through
		// setBook and setOnlineBookInfo.
		useOnlineBook = bOnlineBook;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public void setOnlineBookInfo(CBookOnline onlineBookInfo) {
		this.onlineBook = onlineBookInfo;
	}

	public void setPageState(PageState pageState) {
		this.pageState = pageState;
	}

	public void setItems(List<ContentItem> items) {
		this.items = items;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public int getPageMode() {
		return pageMode;
	}

	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}

	public void setHeights(int[] heights) {
		// Kept by reference like widths, so the two arrays are not checked to have matching
		// lengths.
		this.heights = heights;
	}

}
