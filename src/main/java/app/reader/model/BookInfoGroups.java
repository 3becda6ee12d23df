/*
 * Pairs a chapter list and a bookmark list of BookInfo2; both stay null until initLists replaces
 * them with empty lists.
 */
package app.reader.model;

import java.util.ArrayList;
import java.util.List;

public class BookInfoGroups {

	public List<BookInfo2> chapters;
	public List<BookInfo2> bookmarks;

	public void initLists() {
		chapters = new ArrayList<BookInfo2>();
		bookmarks = new ArrayList<BookInfo2>();
	}

}
