/*
 * Describes one book entry: title, author, page range, cover URL and UI flags, plus the catalog
 * tree fields described below; BookInfoGroups keeps lists of these as chapters and bookmarks.
 * Every member is a public field with a trivial accessor, so setting a field directly has the same
 * effect as calling its setter.
 */
package app.reader.model;

public class BookInfo2  {

	public String title;
	public String author;
	/**
	 * Starts at -1 rather than 0, so an entry that was never given a position can be told apart
	 * from the first one.
	 */
	public int position = -1;
	/**
	 * None of the setters check values, so startPage, endPage and pageIndex can hold any ints,
	 * including an end before the start.
	 */
	public int startPage;
	public int endPage;
	public int pageIndex;
	public String coverUrl;
	/**
	 * flagged, selected, visible and locked start false, and the tree fields below start null, 0
	 * or false until set.
	 */
	public boolean flagged;
	public boolean selected;
	public boolean visible;
	public boolean locked;
	/**
	 * Catalog tree: the entry's id, its parent's id ("00" at the top), its depth, whether it sits
	 * under a chapter (child), whether it has entries under it (expandable) and is opened.
	 */
	public String id;
	public String parentId;
	public int level;
	public boolean child;
	public boolean expandable;
	public boolean expanded;

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setChild(boolean child) {
		this.child = child;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSelected(boolean bSelected) {
		selected = bSelected;
	}

	public String getAuthor() {
		return author;
	}

	public int getEndPage() {
		return endPage;
	}

	public int getPageIndex() {
		return this.pageIndex;
	}

	public String getCoverUrl() {
		return this.coverUrl;
	}

	public boolean isFlagged() {
		return this.flagged;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setPageIndex(int pageOff) {
		this.pageIndex = pageOff;
	}

	public int getPosition() {
		return this.position;
	}

	public void setVisible(boolean type) {
		this.visible = type;
	}

	public int getStartPage() {
		return this.startPage;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
