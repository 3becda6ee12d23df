/*
 * Base for an auto-scrolling pager of item pages. onActivityCreated builds the adapter, attaches
 * the load-state panel and calls loadData. The task's callbacks then clear the adapter, add each
 * item with an indicator, and fetch the item's image when it is not yet cached on disk.
 * onPostExecute either dismisses the panel, sets the first title and starts auto scrolling, or
 * shows a failure. Auto scrolling pairs a background thread, which posts a message every 6000 ms,
 * with a handler that moves to the next page and wraps to the first. Both stop when autoScroll
 * turns false in onDestroyView.
 */
package app.fragment.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.widget.MyPagerIndicators;

import app.async.TaskCallback;
import app.fragment.LoadStateFragment;
import app.lib.image.loader.ImageLoadListener;
import app.util2.ImageLoader2;
import app.media.ActionCallback;
import app.model.PageResult;
import app.net.http2.BitmapUtils;
import app.log.Logger;
import app.net.http2.StringUtils3;
import app.widget.ToastUtils2;
import app.common.storage.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerFragment<T> extends Fragment implements TaskCallback, ViewPager.OnPageChangeListener,
		View.OnTouchListener, LoadStateFragment.RetryListener {
	public static final String TAG = BasePagerFragment.class.getSimpleName();

	public interface ParentTouchListener {
		void setParentIntercept(boolean isIntercept);
	}

	public ViewPager pager;
	public MyPagerIndicators indicators;
	/**
	 * Index handed to addIndicator for each added item, then incremented; onPreExecute does not
	 * reset it.
	 */
	public int pageCounter = 0;
	public TextView titleView;
	/**
	 * Read by the scroll thread and autoScrollHandler; it is set true in onCreateView and false in
	 * onDestroyView.
	 */
	public boolean autoScroll = true;
	public ParentTouchListener touchListener;
	public boolean moved;
	public ActionCallback pageLoadListener;
	public ImageLoader2 imageLoader = ImageLoader2.getInstance();
	public LoadSateCallback loadState;
	public PageAdapter pageAdapter;
	/**
	 * Message 1 moves one page forward and wraps: with 4 pages, current index 3 becomes 4, which
	 * equals the count, so the pager goes to 0.
	 */
	public Handler autoScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!autoScroll) {
				return;
			}
			switch (msg.what) {
			case 1:
				int currentPage = pager.getCurrentItem();
				currentPage++;
				if (currentPage == pageAdapter.getCount()) {
					currentPage = 0;
				}
				pager.setCurrentItem(currentPage, true);
				break;
			}
		}
	};

	/**
	 * Pages come from the child fragment manager in setupPager.
	 */
	public class PageAdapter extends FragmentStatePagerAdapter {

		/**
		 * List order is page order; getItem and getItemAt index into it directly.
		 */
		public List<T> items = new ArrayList<T>();

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addItem(T item) {
			items.add(item);
			notifyDataSetChanged();
		}

		/**
		 * Notifies the pager so it sees the smaller count at once.
		 */
		public void clearItems() {
			items.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged rebuild each page through getItem, so
			// cleared items and freshly saved images show at once.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment getItem(int position) {
			T item = items.get(position);
			return createFragment(item, position);
		}

		public T getItemAt(int position) {
			return items.get(position);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter and the panel must exist before loadData, because the task callbacks use
		// pageAdapter and loadState.
		setupPager();
		loadState = (LoadSateCallback) LoadStateFragment.attach(this, getChildFragmentManager(), R.id.loadStateContainer);
		loadData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both host interfaces are optional; the fields stay null when the activity does not
		// implement them.
		if (activity instanceof ParentTouchListener) {
			touchListener = (ParentTouchListener) activity;
		}
		if (activity instanceof ActionCallback) {
			pageLoadListener = (ActionCallback) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId(), container, false);
		pager = (ViewPager) v.findViewById(R.id.vpImages);
		titleView = (TextView) v.findViewById(R.id.tvPictureNewsTitle);
		indicators = (MyPagerIndicators) v.findViewById(R.id.pagerIndicators);
		// Set again because a new view may follow an earlier onDestroyView.
		autoScroll = true;
		return v;
	}

	@Override
	public void onDestroyView() {
		// Stops the handler at once; the scroll thread's loop ends after its current sleep.
		autoScroll = false;
		touchListener = null;
		pageLoadListener = null;
		super.onDestroyView();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		T item = pageAdapter.getItemAt(position);
		titleView.setText(getTitle(item));
		indicators.setSelectedIndicator(position);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPostExecute(Object param) {
		PageResult result = (PageResult) param;
		// Success needs a non-null result with at least one page. A count of 0 is still shown as a
		// failure, with a message and retry.
		boolean success = result != null && result.getPageCount() >= 1;
		if (success) {
			Logger.d(TAG, "onPostExecute success");
			if (result.getCount() == 0) {
				ToastUtils2.show(getActivity(), R.string.message_no_data);
				loadState.loadFailed("获取数据为空，点击重试", 0);
			} else {
				loadState.loadSuccess(getChildFragmentManager());
				if (pageLoadListener != null) {
					pageLoadListener.onDone();
				}
				if (pageAdapter.getCount() > 0) {
					T first = pageAdapter.getItemAt(0);
					titleView.setText(getTitle(first));
					indicators.setSelectedIndicator(0);
				}
				loadState.loadSuccess(getChildFragmentManager());
				// Each call starts its own scroll thread.
				startAutoScroll();
			}
		} else {
			loadState.loadFailed(null, 0);
		}
	}

	@Override
	public void onPreExecute() {
		// Clearing before the new items arrive keeps a retry from duplicating pages.
		pageAdapter.clearItems();
	}

	/**
	 * Position of the last ACTION_DOWN, compared on each move against a 50-pixel threshold.
	 */
	public float downX = 0;
	public float downY = 0;

	// Lets the parent stop intercepting while the pager is touched and records whether the touch moved.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Logger.d(TAG, "ACTION_DOWN x:" + x + ", y:" + y);
			if (touchListener != null) {
				touchListener.setParentIntercept(true);
			}
			downX = x;
			downY = y;

			moved = false;
			break;
		case MotionEvent.ACTION_UP:
			if (touchListener != null) {
				touchListener.setParentIntercept(false);
			}

			Logger.d(TAG, "ACTION_MOVE x:" + x + ", y:" + y);
			if (!moved) {
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (touchListener != null) {
				touchListener.setParentIntercept(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float movedX = Math.abs(x - downX);
			final float movedY = Math.abs(y - downY);
			Logger.d(TAG, "ACTION_MOVE movedX:" + movedX + ", movedY:" + movedY);
			// Example: down at (100,100) and a move to (160,110) gives movedX 60, so moved becomes
			// true.
			if (movedX > 50 || movedY > 50) {
				moved = true;
			}
			break;
		}
		// Returning false leaves the event to the pager, so swiping still works.
		return false;
	}

	@Override
	public void onUpdateProgress(final Object data) {
		// The callback may arrive off the main thread, so all adapter and indicator work is posted
		// to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				T item = (T) data;
				pageAdapter.addItem(item);
				indicators.addIndicator(pageCounter);
				pageCounter++;
				final String imageUrl = getImageUrl(item);
				final String path = PathUtils.getLocalPath(imageUrl);
				// The image is downloaded only when a local path exists and no file is there yet.
				// A loaded bitmap is saved, then the adapter is notified so the pages rebuild.
				if (!StringUtils3.isEmpty(path) && !new File(path).exists()) {
					imageLoader.loadImage(imageUrl, new ImageLoadListener() {
						@Override
						public void onComplete(String url, View view, Bitmap bitmap) {
							if (bitmap != null) {
								BitmapUtils.saveBitmap(bitmap, path);
								pageAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		});
	}

	private void setupPager() {
		// Pages are child fragments, so they live in this fragment's own manager.
		pageAdapter = new PageAdapter(getChildFragmentManager());
		pager.setAdapter(pageAdapter);
		pager.setOnPageChangeListener(this);
		indicators.setPagerIndicatorsListener(new MyPagerIndicators.PagerIndicatorsListener() {
			@Override
			public int getIndicatorCount() {
				return 4;
			}

			@Override
			public void onIndicatorSelected(int position) {
			}

			@Override
			public void onIndicatorClicked(int position) {
			}
		});
		pager.setOnTouchListener(this);
	}

	private void startAutoScroll() {
		new Thread() {
			@Override
			public void run() {
				while (autoScroll) {
					try {
						// An interrupt is only logged, and the loop then goes on.
						Thread.sleep(6000);
					} catch (InterruptedException exp) {
						exp.printStackTrace();
					}
					// Checked again after the sleep so no scroll message follows an onDestroyView
					// that happened during it.
					if (autoScroll) {
						autoScrollHandler.sendEmptyMessage(1);
					}
				}
			};
		}.start();
	}

	public abstract void loadData();

	public abstract Fragment createFragment(T item, int position);

	public abstract String getTitle(T item);

	public abstract String getImageUrl(T item);

	public abstract int getLayoutId();

	@Override
	public void onRetry() {
		// Shows the spinner, since icon 0 selects it, before reloading.
		loadState.loading(null, 0);
		loadData();
	}
}
