/*
 * Loads a list of recommended open-course videos and shows them as swipeable pages with a row of
 * dots. loadData starts a RecommendLoadTask with this fragment as callback. onPreExecute clears
 * the old pages and dots, onUpdateProgress adds each item (its dot is inflated in a post to
 * tabGroup), and onPostExecute selects the first page and switches the load-state overlay to the
 * content or to retry. onPause cancels the task, onResume restarts a load left unfinished, and
 * onRetry starts a fresh one; each page is an OpenCourseRecommendDetailFragment.
 */
package app.opencourse.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;

import app.async.TaskCallback;
import app.net.http2.DisplayUtils;
import com.android.common.utils.LogUtils;
import app.log.Logger;
import app.api.ApiUrls3;
import app.fragment.LoadStateFragment;
import app.fragment.base.TabbedFragment;
import opencourse.recommend.RecommendLoadTask;

/**
 * 教学视频推荐页面
 */
public class OpenCourseRecommendFragment extends TabbedFragment
		implements TaskCallback, LoadStateFragment.RetryListener {
	public final static String TAG = OpenCourseRecommendFragment.class.getSimpleName();
	
	/**
	 * Captured in onActivityCreated before the first load so the dot-adding posts have an activity
	 * to inflate with.
	 */
	public FragmentActivity hostActivity;

	public RecommendLoadTask recommendTask;

	public LoadSateCallback loadStateCallback;

	public RecommendPagerAdapter recordAdapter;

	/**
	 * True from the start of a load until onPostExecute; together with a null task it marks a load
	 * cut off by onPause.
	 */
	private boolean loading;

	public static Fragment newInstance() {
		Logger.verbose(TAG, "newInstance");
		return new OpenCourseRecommendFragment();
	}
	
	public OpenCourseRecommendFragment(){
		Logger.verbose(TAG, "OpenCourseRecommendFragment");
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_opencourse_recommend;
	}

	@Override
	public TabPagerAdapter<OpenCourseRecommendInfo> createPagerAdapter(Fragment fragmentInstance) {
		// Pages are children of the given fragment's child manager; the adapter is also kept in a
		// field for the task callbacks.
		recordAdapter = new RecommendPagerAdapter(fragmentInstance.getChildFragmentManager());
		return recordAdapter;
	}

	@Override
	public int getUnselectedColorId() {
		return 0;
	}

	@Override
	public int getSelectedColorId() {
		return 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The overlay attaches into loadStateContainer, and onPostExecute and onRetry both use it,
		// so it must be set before loadData runs.
		loadStateCallback = (LoadSateCallback) LoadStateFragment.attach(this, getChildFragmentManager(), R.id.loadStateContainer);
		loadStateCallback.setLoadingText(getString(R.string.loading_opencourse));
		hostActivity = getActivity();
		loadData();
		Logger.verbose(TAG, "onActivityCreated");
		if(getActivity() == null){
			LogUtils.info(TAG, "onActivityCreated is null");
		}else{
			LogUtils.info(TAG, "onActivityCreated is not null");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loading && recommendTask == null) {
			loadData();
		}
	}

	private void loadData() {
		recommendTask = new RecommendLoadTask();
		recommendTask.setCallback(this);
		loading = true;
		// Fills the recommend URL template with the values 1 and 20.
		String queryString = String.format(ApiUrls3.OPENCOURSE_RECOMMEND_URL,1,20);
		LogUtils.debug(TAG, "" + queryString);
		recommendTask.execute(new String[]{queryString});
	}

	@Override
	public void onPreExecute() {
		// Runs before any item arrives, so a reload starts from zero pages and zero dots.
		tabGroup.removeAllViews();
		recordAdapter.clearItems();
	}

	@Override
	public void onUpdateProgress(Object curItem) {
		OpenCourseRecommendInfo recommendInfo = (OpenCourseRecommendInfo) curItem;
		recordAdapter.addItem(recommendInfo);
	}

	@Override
	public void onPostExecute(Object result) {
		// Success is whether any item arrived: the task's count, since the items and their dots are
		// added in posts (TabPagerAdapter.addItem) that run after this. Zero items shows the retry state.
		boolean succeed = result instanceof Integer && (Integer) result > 0;
		// Cleared before the outcome is handled, so onResume won't restart a load that already
		// finished, even one that failed.
		loading = false;

		//succeed为true表示加载成功
		if(succeed){
			// Posted so the selection runs after the dot additions already queued on tabGroup by
			// addItem.
			tabGroup.post(() -> selectTab(0));
			tabGroup.invalidate();
		}

		if (succeed) {
			loadStateCallback.loadSuccess(getChildFragmentManager());
		} else {
			loadStateCallback.loadFailed(getString(R.string.retry_load), 0);
		}
	}

	/**
	 * The callback is always detached so a late result can't reach this fragment. The task
	 * reference is cleared only when this call does the cancelling, which is what lets onResume
	 * see a null task and reload.
	 */
	private void cancelTask() {
		if (recommendTask != null) {
			recommendTask.setCallback(null);
			if(!recommendTask.isCancelled()) {
				recommendTask.cancel(true);
				recommendTask = null;
			}
		}
	}

	@Override
	public void onRetry() {
		// Shows the loading state again before the old task is dropped and a new one is started.
		loadStateCallback.loading(null, 0);
		cancelTask();
		loadData();
	}

	public class RecommendPagerAdapter extends TabPagerAdapter<OpenCourseRecommendInfo> {
		public RecommendPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new detail fragment for the item at that index.
			return OpenCourseRecommendDetailFragment.newInstance(items.get(position));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public void addItem(OpenCourseRecommendInfo item) {
			super.addItem(item);
			// The item is in items at once, but its dot arrives in a post to tabGroup; one dot per
			// item keeps dots and pages in step.
			radioGroupForPost(OpenCourseRecommendFragment.this).post(new Runnable() {
				@Override
				public void run() {
					View view = activityOf(OpenCourseRecommendFragment.this)
							.getLayoutInflater()
							.inflate(R.layout.opencourse_recommend_bottom_radiobtn, radioGroupOf(OpenCourseRecommendFragment.this), false);
					// Each dot is a 7dp square with a 5dp left margin and a 4dp right margin,
					// converted to pixels for the host's display.
					int wh = DisplayUtils.dp2px(OpenCourseRecommendFragment.this.getActivity(), 7.0F);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(wh, wh);
					params.rightMargin = DisplayUtils.dp2px(OpenCourseRecommendFragment.this.getActivity(), 4.0F);
					params.leftMargin = DisplayUtils.dp2px(OpenCourseRecommendFragment.this.getActivity(), 5.0F);
					radioGroupForView(OpenCourseRecommendFragment.this).addView(view, params);
				}
			});
		}
	}

	/**
	 * These static accessors return the fragment's tabGroup or hostActivity for the inner
	 * adapter's posted work.
	 */
	public static RadioGroup radioGroupOf(OpenCourseRecommendFragment fragment) {
		return fragment.tabGroup;
	}

	public static FragmentActivity activityOf(OpenCourseRecommendFragment fragment) {
		return fragment.hostActivity;
	}

	public static RadioGroup radioGroupForView(OpenCourseRecommendFragment fragment) {
		return fragment.tabGroup;
	}

	public static RadioGroup radioGroupForPost(OpenCourseRecommendFragment fragment) {
		return fragment.tabGroup;
	}
}
