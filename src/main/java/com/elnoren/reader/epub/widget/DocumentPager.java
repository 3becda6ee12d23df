/*
 * A RecyclerView that reports every size change to one optional listener, after the base class has
 * handled the new size.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 尺寸变化时回调监听器的 RecyclerView
 */
public class DocumentPager extends RecyclerView {

  public SizeChangedListener sizeListener;

  public DocumentPager(Context context) {
    super(context);
  }

  public DocumentPager(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public DocumentPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setOnSizeChangedListener(SizeChangedListener listener) {
    sizeListener = listener;
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The listener receives the pager itself and reads the new size from it; old sizes are not
    // passed on.
    if (sizeListener != null) {
      sizeListener.onPagerSized(this);
    }
  }

  public interface SizeChangedListener {

    void onPagerSized(View view);
  }
}
