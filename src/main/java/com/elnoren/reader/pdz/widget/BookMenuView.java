/*
 * Side drawer menu that shows three pages (catalog, notes, bookmarks) in a pager tied to a tab
 * strip, with swiping turned off. The three page views are inflated in the constructor, before the
 * XML children exist. onFinishInflate then finds those children, sizes the status-bar placeholder,
 * connects the adapter to the tab strip and attaches the close listener. Callers push data into
 * each page through the setters and give all three pages one shared item-click listener.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.BookNote;

import app.reader.model.BookInfo2;
import app.reader.model.BookInfoGroups;
import app.reader.model.DownloadRecord;
import app.reader.model.ScreenMetrics;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import reader.bitmap.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单页，侧滑菜单栏
 */
public class BookMenuView extends RelativeLayout implements View.OnClickListener {
	public View placeHolderView;                    //沉浸式状态栏占位
	public ImageView closeButton;                        //关闭按钮

	public BookSlidingTabLayout tabLayout;    //滑动标签
	public NoScrollViewPager viewPager;                                //自定义ViewPager
	public MenuPagerAdapter adapter;

	public BookMenuCatalogView catalogView;           //目录View
	public BookMenuNoteView noteView;                        //笔记View
	public BookMenuMarkView markView;                        //书签View

	public List<View> pageViews = new ArrayList<>();           //各标签页

	public BookMenuView(Context context) {
		this(context, null);
	}

	public BookMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();

	}

	private void initViews() {
		// The pages are inflated with no parent and kept in pageViews, so the adapter built later
		// in onFinishInflate already has all of them.
		catalogView = (BookMenuCatalogView) LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_pdz_view_book_catalog_list, null);
		noteView = (BookMenuNoteView) LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_pdz_view_book_note_list, null);
		markView = (BookMenuMarkView) LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_pdz_view_book_mark_list, null);

		// Insertion order sets each page index: 0 catalog, 1 notes, 2 bookmarks, which lines up
		// with the adapter's titles by position.
		pageViews.add(catalogView);
		pageViews.add(noteView);
		pageViews.add(markView);
	}

	private void bindListeners() {
		// closeButton is assigned only in setupViews, so this must run after it, as
		// onFinishInflate does.
		closeButton.setOnClickListener(this);
	}

	private void setupViews() {
		placeHolderView = findViewById(R.id.view_place_holder);
		// The placeholder takes the status-bar height only when the status bar is translucent;
		// otherwise its XML size is kept.
		if (StatusBarUtils.isStatusBarTranslucent()) {
			int h = StatusBarUtils.getStatusBarHeight(getContext());
			ViewGroup.LayoutParams params = placeHolderView.getLayoutParams();
			// With no layout params yet, new full-width params are created before the height is
			// applied.
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
			}
			params.height = h;
			placeHolderView.setLayoutParams(params);
		}
		closeButton = findViewById(R.id.iv_menu_close);

		tabLayout = findViewById(R.id.pdg_tab);
		viewPager = findViewById(R.id.vp_menu);
		// With swiping disabled, pages change only through the tab strip.
		viewPager.setNoScroll(true);
		adapter = new MenuPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		// The tab strip reads the pager's adapter, so setAdapter must come first.
		tabLayout.setViewPager(viewPager);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.iv_menu_close) {
			// The drawer closes only when this view's direct parent is a DrawerLayout; otherwise
			// the click does nothing.
			ViewParent parent = getParent();
			if (parent instanceof DrawerLayout) {
				((DrawerLayout) parent).closeDrawer(this, true);
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// XML children can be found only once inflation finishes, which is why setup happens here
		// and not in the constructor.
		setupViews();
		bindListeners();
	}

	@Override
	public void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

	}

	/**
	 * 设置标签、笔记、书签点击监听
	 *
	 * @param l 监听
	 */
	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		// All three pages get the same listener, and each new call replaces it on every page.
		catalogView.setListener(l);
		noteView.setListener(l);
		markView.setListener(l);
	}

	/**
	 * 根据屏幕方向横竖屏设置菜单栏大小
	 *
	 * @param orientation 方向
	 */
	public void setOrientation(int orientation) {
		// The cast needs existing params from a DrawerLayout parent; any other params type throws
		// ClassCastException.
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) getLayoutParams();
		if (orientation != 0) {
			// A nonzero orientation uses the screen height as width. Zero uses screen width minus
			// half the custom width, for example 1080 - 200/2 = 980.
			params.width = ScreenMetrics.getInstance().getScreenHeight();
		} else {
			params.width = ScreenMetrics.getInstance().getScreenWidth() - ScreenMetrics.getInstance().getCustomWidth() / 2;
		}
		setLayoutParams(params);
	}


	public void setCatalogData(BookInfoGroups catalogs) {
		if (catalogView != null) {
			catalogView.setCatalogs(catalogs);
		}
	}

	public void setNotes(List<BookNote> catalogs) {
		if (noteView != null) {
			noteView.setNotes(catalogs);
		}
	}

	public void setMarks(List<DownloadRecord> marks) {
		if (markView != null) {
			markView.setMarks(marks);
		}
	}

	/**
	 * 设置阅读进度
	 *
	 * @param position 章节位置
	 * @param book     页码
	 */
	public void setCatalogProgress(int position, int book) {
		if (catalogView != null) {
			catalogView.setReadingProgress(position, book);
		}
	}

	public void setNoteSelection(int selection) {
		if (noteView != null) {
			noteView.selectNote(selection);
		}
	}

	/**
	 * 目录、笔记、书签点击监听
	 */
	public interface OnMenuItemClickListener {
		void onAnnotationClicked(BookInfo2 bean);

		void onNoteClicked(BookNote bean);

		void onNoteLongClicked(BookNote bean);

		void onMarkClicked(DownloadRecord bean);

		void onMarkLongClicked(DownloadRecord bean);
	}

	public class MenuPagerAdapter extends PagerAdapter {
		/**
		 * Titles are indexed like views, so a fourth page without a fourth title would throw on
		 * getPageTitle.
		 */
		public final String[] titles = {"目录", "标记", "书签"};
		public List<View> views;

		public MenuPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// The removed view stays in views and is added back as-is the next time
			// instantiateItem runs for that position.
			container.removeView((View) object);
		}


		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// Each position always returns the same view instance, so it must be detached before
			// it is added again.
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key.
			return view == o;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
