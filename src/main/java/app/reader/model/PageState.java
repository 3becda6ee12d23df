/*
 * Per-page state: page number, offset, loaded and dirty flags, a bitmap, text, a size and a list
 * of BaseNoteShape objects with a count. recycleBitmap frees the bitmap and nulls it. resetLines
 * empties and drops the list and clears dirty, while clearLines empties the list but keeps it.
 */
package app.reader.model;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.List;

import notes.shape.BaseNoteShape;

public class PageState {
	public int pageNumber;
	public int offset;
	public boolean loaded;

	public Bitmap bitmap;
	public List<BaseNoteShape> lines;
	/**
	 * Set on its own; nothing here keeps it in step with lines.size().
	 */
	public int lineCount;
	public String text;
	public boolean dirty;
	/**
	 * Starts as (0,0), and getSize returns this same object, so changes made through the returned
	 * Point alter this state.
	 */
	public Point size = new Point();

	public void setPageNumber(int i) {
		pageNumber = i;
	}

	public String getText() {
		return this.text;
	}

	public Point getSize() {
		return this.size;
	}

	public int getLineCount() {
		return this.lineCount;
	}

	public int getPageNumber() {
		return this.pageNumber;
	}

	public int getOffset() {
		return this.offset;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean hasBitmap() {
		return this.bitmap != null && !this.bitmap.isRecycled();
	}

	public void recycleBitmap() {
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}

	public void resetLines() {
		if (this.lines != null) {
			this.lines.clear();
			this.lines = null;
		}
		this.dirty = false;
	}

	public void clearLines() {
		if (this.lines != null) {
			this.lines.clear();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setOffset(int i) {
		offset = i;
	}

	public void setLineCount(int i) {
		lineCount = i;
	}

	public void setDirty(boolean b) {
		dirty = b;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBitmap(Bitmap bm) {
		bitmap = bm;
	}

	public void setLoaded(boolean b) {
		loaded = b;
	}
}
