/*
 * ListView that writes a log line under one fixed tag for drawing, layout, scrolling and selection
 * calls. Each call keeps the normal ListView behavior, and the logging runs after it, except in
 * setSelectionFromTop. A keyboard-shown flag set through setKyebordShow is read only in the
 * setSelectionFromTop log line.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListView;

import app.log.Logger;

public class NoteListView extends ListView {
	public boolean keyboardShown = false;

	public Handler handler = new Handler();

	public NoteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteListView(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs on every draw, so one line is logged per frame drawn.
		Logger.info("CreateNoteFragmentNew", "onDraw");
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Logger.info("CreateNoteFragmentNew", "onLayout");
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
		Logger.info("CreateNoteFragmentNew", "scrollBy,x=" + x + ",y=" + y);
	}

	@Override
	public void scrollListBy(int y) {
		super.scrollListBy(y);
		Logger.info("CreateNoteFragmentNew", "scrollBy,y=" + y);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		Logger.info("CreateNoteFragmentNew", "scrollTo,x=" + x + ",y=" + y);
	}

	/**
	 * Only records the flag; the list's behavior does not depend on it.
	 */
	public void setKyebordShow(boolean isKeyboardShow) {
		this.keyboardShown = isKeyboardShow;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		Logger.info("CreateNoteFragmentNew", "setSelection,position=" + position);
	}

	@Override
	public void setSelectionFromTop(int position, int y) {
		// Logs before delegating, so the entry records the request before the list moves.
		Logger.info("CreateNoteFragmentNew", "setSelectionFromTop,position=" + position + ",y=" + y+",isKyebordShow="+keyboardShown);
		super.setSelectionFromTop(position, y);
	}

}
