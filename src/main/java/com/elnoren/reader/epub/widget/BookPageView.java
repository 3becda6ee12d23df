/*
 * Shows a book page as an image view whose pixels are drawn by a page-turn animation, and sends
 * each touch gesture to that animation, to the mark-editing callbacks, or back to the parent for
 * vertical scrolling. onTouchEvent first updates the per-gesture flags (isMove, isVerticalMove,
 * longPressed, isTap) in onActionDown/Move/Up and then passes the event to the GestureDetector,
 * whose callbacks report taps, double taps and long presses to pageListener. Drag turns and
 * nextPage/prevPage turns both reach touchListener and pageController through animationListener.
 * initPageAnimation must have run with a nonzero size before touches, draws or page turns, because
 * those paths call pageAnimation directly, and pageListener must be set before touches arrive.
 */
package com.elnoren.reader.epub.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.animation.PageAnimation;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.mark.PageMark;

import reader.model.PagingController;
import reader.model.animation.BitmapPageAnimation;
import reader.model.animation.CloudManager;
import reader.model.animation.FileCleaner;
import reader.model.animation.FileUtils2;
import com.elnoren.reader.model.render.MarkRenderer;
import reader.model.PageListener;
import reader.bitmap.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Epub视图
 * 包含功能：
 * 翻页/显示
 * 划词
 * 笔记
 */
public class BookPageView extends AppCompatImageView {

  public static final String TAG = BookPageView.class.getSimpleName();

  /** 视图宽高 用于动画 */
  public int viewWidth, viewHeight;
  /** 原文划词、默注、共享笔记列表 */
  public List<PageMark> markList = new ArrayList<>();
  /** 已打开共享笔记列表 */
  public List<PageMark> openedShareNoteList = new ArrayList<>();
  /** 是否被长按 */
  public boolean longPressed;
  /** 是否处于划词状态 */
  public boolean isMarking;

  public PagingController pageController;
  public PageTouchListener touchListener;
  public EpubViewModel viewModel;
  public PageListener pageListener;
  public EpubPage epubPage;

  /** 布局完成 */
  public boolean layoutReady;
  /**
   * Mark being edited; drawPage draws it over the page only while isMarking is true.
   */
  public PageMark editMark;

  /** 手指按下时的位置 */
  public int downX = 0, downY = 0;
  /** 编辑中笔记的绘制器 */
  public MarkRenderer markRenderer;
  /**
   * Set by the double-tap callback and cleared on every ACTION_DOWN; while set, onActionUp keeps
   * the release from the animation.
   */
  public boolean isDoubleTap;
  /**
   * Set either by the confirmed single-tap callback or by isClick in onActionUp, and cleared on
   * every ACTION_DOWN.
   */
  public boolean isTap;
  /** 是否是滑动操作 */
  public boolean isMove;
  /** 是否是竖直滑动 */
  public boolean isVerticalMove;
  public GestureDetector gestureDetector;
  public PageAnimation pageAnimation;
  /** 翻页动画回调 */
  public PageAnimation.AnimationListener animationListener = new PageAnimation.AnimationListener() {
    // Notifies touchListener, then returns the result of pageController.flipPrev(); false when no
    // controller is set.
    @Override
    public boolean hasPrevPage() {
      return requestPrevPage();
    }

    @Override
    public boolean hasNext() {
      return BookPageView.this.hasNext();
    }

    // Sets isCancelled, which isCancelled() reports until the next ACTION_DOWN clears it, then has
    // the controller restore its previous page.
    @Override
    public void pageCanceled() {
      isCancelled = true;
      if (touchListener != null) {
        touchListener.cancel();
      }
      if (pageController != null) {
        pageController.restorePreviousPage();
      }
    }
  };
  public boolean isCancelled;

  /**
   * onPrevRequest/onNextRequest fire before every flip attempt, even a refused one; with no
   * listener set, nextPage and prevPage do nothing.
   */
  public interface PageTouchListener {
    void onPrevRequest();

    void onNextRequest();

    void pageTapped();

    void cancel();
  }

  public BookPageView(Context context) {
    this(context, null);
  }

  public BookPageView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The other constructors chain here, so initView runs once per instance.
   */
  public BookPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private boolean requestPrevPage() {
    if (touchListener != null) {
      touchListener.onPrevRequest();
    }
    return pageController != null && pageController.flipPrev();
  }

  /**
   * Each call notifies touchListener and returns pageController.flipNext(), so calling it twice
   * for one turn repeats both steps.
   */
  public boolean hasNext() {
    if (touchListener != null) {
      touchListener.onNextRequest();
    }
    return pageController != null && pageController.flipNext();
  }

  /**
   * Lets the animation advance its own scrolling each frame before the default handling.
   */
  @Override
  public void computeScroll() {
    if (pageAnimation != null) {
      pageAnimation.computeScroll();
    }
    super.computeScroll();
  }

  public void initView() {
    setScaleType(ScaleType.MATRIX);
    gestureDetector =
        new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onDoubleTap(MotionEvent e) {
            isDoubleTap = true;
            pageListener.onDoubleTap(BookPageView.this, e);
            return true;
          }

          // Returning true makes the detector report ACTION_DOWN as handled, so this view keeps
          // getting the rest of the gesture.
          @Override
          public boolean onDown(MotionEvent e) {
            return true;
          }

          @Override
          public void onLongPress(MotionEvent e) {
            longPressed = true;
            pageListener.onTouchLongPress(BookPageView.this, e);
            super.onLongPress(e);
          }

          @Override
          public boolean onSingleTapConfirmed(MotionEvent e) {
            isTap = true;
            pageListener.onSingleTap(BookPageView.this, e);
            return true;
          }
        });
    markRenderer = new MarkRenderer();
  }

  /**
   * Refreshes only when onSizeChanged has given a nonzero size and a controller is set; otherwise
   * it only marks the layout ready.
   */
  public void onLayoutReady() {
    layoutReady = true;
    if (viewWidth != 0 && viewHeight != 0 && pageController != null) {
      pageController.refreshPage();
    }
  }

  public boolean isMarking() {
    return isMarking;
  }

  public EpubPage getEpubPage() {
    return epubPage;
  }

  public List<PageMark> getMarkList() {
    return markList;
  }

  /**
   * Needs pageAnimation to exist.
   */
  public Bitmap getNextBitmap() {
    return pageAnimation.getNextBitmap();
  }

  public List<PageMark> getOpenedShareNoteList() {
    return openedShareNoteList;
  }

  /**
   * Needs viewModel to be set.
   */
  public int getStyle() {
    return viewModel.getReaderState().getDisplaySettings().getBackgroundStyle();
  }

  public boolean isCancelled() {
    return isCancelled;
  }

  public boolean isAnimating() {
    if (pageAnimation == null) {
      return false;
    }
    return pageAnimation.isRunning();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    abortAnimation();
  }

  @Override
  public void onDraw(Canvas canvas) {
    try {
      super.onDraw(canvas);
      drawPage(canvas);
    } catch (Exception e) {
      Log.e(TAG, "Failed to draw page", e);
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    layoutReady = true;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        onActionDown(event);
        break;
      case MotionEvent.ACTION_MOVE:
        onActionMove(event);
        break;
      case MotionEvent.ACTION_UP:
        onActionUp(event);
        break;
      default:
        break;
    }
    return gestureDetector.onTouchEvent(event);
  }

  @MainThread public void setEditMark(PageMark editMark) {
    this.editMark = editMark;
  }

  public void setEpubPage(EpubPage epubPage) {
    this.epubPage = epubPage;
  }

  /**
   * Copies into this view's own list, so later edits to the argument don't change it; an argument
   * CollectionUtils finds empty leaves it cleared.
   */
  public void setMarkList(List<PageMark> markList) {
    this.markList.clear();
    if (!CollectionUtils.isEmpty(markList)) {
      this.markList.addAll(markList);
    }
  }

  @MainThread public void addMark(PageMark mark) {
    markList.add(mark);
  }

  public void setMarking(boolean marking) {
    isMarking = marking;
  }

  public void setOpenedShareNoteList(List<PageMark> openedShareNoteList) {
    this.openedShareNoteList.clear();
    if (!CollectionUtils.isEmpty(openedShareNoteList)) {
      this.openedShareNoteList.addAll(openedShareNoteList);
    }
  }

  public void setPageController(PagingController pageController) {
    this.pageController = pageController;
  }

  public void setPageListener(PageListener pageListener) {
    this.pageListener = pageListener;
  }

  /**
   * Any other requested type, including one from XML, is replaced by MATRIX.
   */
  @Override public void setScaleType(ScaleType scaleType) {
    super.setScaleType(scaleType == ScaleType.MATRIX ? scaleType : ScaleType.MATRIX);
  }

  public void setTouchListener(PageTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  public void setViewModel(EpubViewModel viewModel) {
    this.viewModel = viewModel;
  }

  /**
   * Clears every gesture flag; the animation gets each ACTION_DOWN, marking or not.
   */
  private void onActionDown(MotionEvent event) {
    isVerticalMove = false;
    isMove = false;
    isTap = false;
    isDoubleTap = false;
    isCancelled = false;
    longPressed = false;

    downX = (int) event.getX();
    downY = (int) event.getY();
    if (isMarking()) {
      pageListener.onMarkDown(this, event);
    }
    pageAnimation.onTouchEvent(event);
  }

  /**
   * The threshold is twice the touch slop: with slop 8 px, moving down more than 16 px with under
   * 16 px sideways counts as vertical, and 16 px sideways counts as horizontal. Only downward
   * motion counts as vertical. While vertical, isMove stays false, so this check repeats, and a
   * later 16 px sideways drift switches to a horizontal turn.
   */
  private void onActionMove(MotionEvent event) {
    ViewConfiguration conf = ViewConfiguration.get(getContext());
    int slop = conf.getScaledTouchSlop();
    if (isMarking() || longPressed) {
      pageListener.onMarkMove(this, event);
    }
    if (!isMove && !longPressed && !isMarking()) {
      /** 判断是否竖直滑动 */
      if ((event.getY() - downY) > (slop * 2) && Math.abs(downX - event.getX()) < (slop * 2)) {
        isMove = false;
        isVerticalMove = true;
        // Lets the parent take the gesture for vertical scrolling.
        getParent().requestDisallowInterceptTouchEvent(false);
      } else if (Math.abs(downX - event.getX()) >= (slop * 2)) {
        isMove = true;
        isVerticalMove = false;
      }
    }
    if (isMove && !longPressed && !isMarking() && !isVerticalMove) {
      // Once the drag is horizontal, the parent may not intercept, and each move drives the
      // animation.
      getParent().requestDisallowInterceptTouchEvent(true);
      /** 如果滑动了，则进行翻页 */
      pageAnimation.onTouchEvent(event);
    }
  }

  /**
   * If either size is 0, any existing animation is kept, so pageAnimation can stay null. SLIDE and
   * COVER have their own animation, and every other mode uses the default one.
   */
  public void initPageAnimation(int w, int h, PageMode mode) {
    viewWidth = w;
    viewHeight = h;
    if (viewWidth != 0 && viewHeight != 0) {
      switch (mode) {
        case SLIDE:
          pageAnimation =
              new CloudManager(viewWidth, viewHeight, this, animationListener, true);
          break;
        case COVER:
          pageAnimation =
              new FileUtils2(viewWidth, viewHeight, this, animationListener, true);
          break;
        default:
          pageAnimation = new FileCleaner(viewWidth, viewHeight, this, animationListener, true);
          break;
      }
    }
  }

  /**
   * onMarkUp is called on every release, marking or not. The animation gets the release only after
   * a gesture that was not a click, double tap, vertical move, long press or mark: a 3 px move is
   * a click and is withheld, while a 10 px move below the doubled slop still sends the release
   * even though no move reached the animation.
   */
  private void onActionUp(MotionEvent event) {
    if (isClick(event)) {
      isTap = true;
    }

    pageListener.onMarkUp(this, event);
    if (!isDoubleTap && !isVerticalMove && !longPressed && !isMarking() && !isTap) {
      pageAnimation.onTouchEvent(event);
    }
  }

  /**
   * 手势没有移动
   *
   * @param event 当前事件
   * @return 手势点没有移动
   */
  private boolean isClick(MotionEvent event) {
    // The 5 is raw pixels, not scaled by density, and both axes must be under it.
    return Math.abs(downX - event.getX()) < 5 && Math.abs(downY - event.getY()) < 5;
  }

  public void nextPage() {
    pageAnimation(PageAnimation.Direction.NEXT);
  }

  public void prevPage() {
    pageAnimation(PageAnimation.Direction.PRE);
  }

  /**
   * 取消正在进行的动画
   */
  public void abortAnimation() {
    if (pageAnimation != null) {
      pageAnimation.abort();
    }
  }

  /**
   * Epub翻页逻辑
   *
   * @param direction 方向
   */
  private void pageAnimation(PageAnimation.Direction direction) {
    // Any running animation is aborted first. NEXT starts from the bottom-right corner and PRE
    // from the bottom-left. The direction is set even when the flip is refused, so the animation
    // holds the last requested direction.
    if (touchListener == null) {
      return;
    }
    abortAnimation();
    if (direction == PageAnimation.Direction.NEXT) {
      pageAnimation.setStartPoint(viewWidth, viewHeight);
      pageAnimation.setTouchPoint(viewWidth, viewHeight);
      boolean hasNext = hasNext();
      pageAnimation.setDirection(direction);
      if (!hasNext) {
        return;
      }
    } else {
      pageAnimation.setStartPoint(0, viewHeight);
      pageAnimation.setTouchPoint(0, viewHeight);
      pageAnimation.setDirection(direction);
      boolean hasPrev = requestPrevPage();
      if (!hasPrev) {
        return;
      }
    }
    pageAnimation.startAnimation();
    postInvalidate();// 重新绘制
  }

  /**
   * The animation draws the page first, then the edited mark goes on top.
   */
  private void drawPage(Canvas canvas) {
    pageAnimation.draw(canvas);

    if (markRenderer != null && isMarking()) {
      if (editMark != null) {
        markRenderer.drawMark(this, canvas, editMark);
      }
    }

    /** 竖直滑动时通知翻页控制器 */
    if (isVerticalMove) {
      // Runs on every frame drawn during a vertical move, not once per gesture.
      if (!isMarking() && pageController != null) {
        pageController.updatePageState(false);
      }
    }
  }

  /**
   * Ignored before layout. Each known animation type is disabled, then the controller draws into
   * the animation's next bitmap; here pageController must be non-null.
   */
  public void setNextPageBitmap(Bitmap bitmap, boolean isChecked) {
    if (!layoutReady) return;
    if (pageAnimation instanceof FileCleaner) {
      ((FileCleaner) pageAnimation).setEnabled(false);
    } else if (pageAnimation instanceof FileUtils2) {
      ((FileUtils2) pageAnimation).setEnabled(false);
    } else if (pageAnimation instanceof CloudManager) {
      ((CloudManager) pageAnimation).setEnabled(false);
    }
    pageController.drawPage(getNextBitmap(), bitmap, isChecked);
  }

  /**
   * Same as setNextPageBitmap, but also resets the bitmaps of a BitmapPageAnimation and takes the
   * bookmark flag from the controller for the current epubPage.
   */
  public void setCurrentPageBitmap(Bitmap bitmap) {
    if (!layoutReady) return;
    if (pageAnimation instanceof FileCleaner) {
      ((FileCleaner) pageAnimation).setEnabled(false);
    } else if (pageAnimation instanceof FileUtils2) {
      ((FileUtils2) pageAnimation).setEnabled(false);
    } else if (pageAnimation instanceof CloudManager) {
      ((CloudManager) pageAnimation).setEnabled(false);
    }
    if (pageAnimation instanceof BitmapPageAnimation) {
      ((BitmapPageAnimation) pageAnimation).resetBitmaps();
    }
    if (pageController != null) {
      pageController.drawPage(getNextBitmap(), bitmap, pageController.isBookmarked(epubPage));
    }
  }
}
