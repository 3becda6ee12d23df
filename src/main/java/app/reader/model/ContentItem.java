/*
 * One entry holding a label, a start offset, an index and a span, with plain accessors;
 * ReaderState keeps a list of them.
 */
package app.reader.model;

public class ContentItem {
	public String label;
	public int startOffset;
	public int index;
	public int span;

	public ContentItem() {
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getStartOffset() {
		return this.startOffset;
	}

	/**
	 * Never returns less than 1: a span of 0 or a negative span reads as 1, so span -3 gives 1.
	 */
	public int getSpan() {
		int nSpan = this.span;
		if (nSpan <= 0) {
			nSpan = 1;
		}
		return nSpan;
	}

	public String getLabel() {
		return this.label;
	}

	public int getIndex() {
		return this.index;
	}

	public void setSpan(int span) {
		this.span = span;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
