/*
 * Shows the first expression group as swipeable grid pages of ten expressions each, with a circle
 * indicator below them. onCreateView finds the pager and indicator and loads the expression list.
 * onActivityCreated then takes the host activity as the selection callback if it implements one,
 * and builds every page up front. The inner adapter only attaches and detaches those prebuilt
 * views, and tapping a grid cell forwards the chosen expression to the callback.
 */
package app.chat.adapter;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.viewpagerindicator.CirclePageIndicator;

import app.base.util.ViewFinder;
import e.g.u.chat.model.ExpressionGroup;
import app.base.BaseFragment;
import app.video.upload.ExpressionManager;

import java.util.ArrayList;
import java.util.List;

public class ExpressionPagerFragment extends BaseFragment {

    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;

    public ExpressionInputCallback listener;

    public ExpressionManager presenter;

    public List<ExpressionInfo> expressions;
    public List<View> pageViews;


    public void setListener(ExpressionInputCallback listener) {
        this.listener = listener;
    }

    private void populatePages() {
        int pageSize = 10;

        pageViews = new ArrayList<>();
        // Ceiling division: 25 expressions give 24/10+1 = 3 pages, and 10 give 1. An empty list
        // gives -1/10+1 = 1, because Java division truncates toward zero, so one empty page is
        // built.
        int numPages = (expressions.size() - 1) / pageSize + 1;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < numPages; i++) {
            View pageView = inflater.inflate(R.layout.fra_elnoren_smile_sub, null);
            GridView gridView = (GridView) ViewFinder.findView(pageView, R.id.gv_smile);
            // Page i shows the range from i*10 up to min(size, (i+1)*10), so with 25 items the
            // last page holds items 20 to 24.
            gridView.setAdapter(new ExpressionAdapter(getActivity(), 1, expressions.subList(i * pageSize,
                    Math.min(expressions.size(), (i + 1) * pageSize))));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ExpressionInfo expression = (ExpressionInfo) parent.getItemAtPosition(position);
                    // The listener stays null if neither setListener nor the host activity
                    // supplied one, and then taps are ignored.
                    if (expression != null && listener != null) {
                        listener.onExpressionSelected(expression);
                    }
                }
            });
            pageViews.add(pageView);
        }

        // This has to come after pageViews is filled, because getCount reads its size.
        PagerAdapter viewPagerAdapter = new ExpressionPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        pageIndicator.setViewPager(viewPager);

        // INVISIBLE hides the dots for a single page but keeps the space they take in the layout.
        if (numPages == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Does nothing until onCreateView has found the indicator.
     */
    public void setCurrentItem(int position){
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(position);
        }
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the activity implements the callback, it replaces any listener passed to setListener
        // earlier.
        if (getActivity() instanceof ExpressionInputCallback) {
            this.listener = (ExpressionInputCallback) getActivity();
        }

        populatePages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fra_elnoren_smile, null);

        viewPager = (ViewPager) ViewFinder.findView(root, com.fanzhou.R.id.viewPager);
        pageIndicator = (CirclePageIndicator) ViewFinder.findView(root, com.fanzhou.R.id.vIndicator);
        presenter = ExpressionManager.getInstance(getActivity());
        // Only the first group is shown, so the manager must return at least one group.
        ExpressionGroup expressionGroup = presenter.getExpressionGroups().get(0);
        expressions = expressionGroup.getExpressions();
        return root;
    }

    public class ExpressionPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            (container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built once in populatePages and added again here, not inflated again.
            View page = pageViews.get(position);
            container.addView(page);
            return page;
        }
    }
}
