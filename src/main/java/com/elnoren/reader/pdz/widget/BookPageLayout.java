/*
 * Page container that detects double taps. Two ACTION_DOWN events within 500 ms report a tap with
 * this page's position and consume the second press. Every other event goes through normal
 * dispatch.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.bookpage.PageListener;

/**
 * 书籍布局
 */
public class BookPageLayout extends RelativeLayout {
	public int position;
	public long lastTouchTime;
	public PageListener listener;

	public BookPageLayout(Context context) {
		this(context, null);
	}

	public BookPageLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			long now = System.currentTimeMillis();
			// The first press after creation sees lastTouchTime 0, so the span is huge and no tap
			// fires. With downs at 1000 and 1300 ms the span is 300, so a tap fires. The time is
			// updated on every down, so a third down at 1600 ms fires again. spans > 0 ignores
			// same-millisecond presses.
			long spans = now - lastTouchTime;
			lastTouchTime = now;
			// 500ms 内的第二次按下视为双击，事件在此消费
			if (spans > 0 && spans <= 500) {
				if (listener != null) {
					listener.onPageTap(ev, position);
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setPdgBookListListener(PageListener listener) {
		this.listener = listener;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
