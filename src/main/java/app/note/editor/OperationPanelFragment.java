/*
 * Shows editor tool buttons as a swipeable set of grid pages with a dot indicator. The tool id
 * array comes from the "list_tools" argument or from setToolIds, and OperationRepository turns it
 * into AttachItems. buildPages then slices the items into pages of eight, builds one GridView per
 * page, and hands the views to OperationPagerAdapter. A tap on a grid cell passes that item's id
 * to the listener. Pages are first built with default spacing; rebuildPagesDelayed rebuilds them
 * with row spacing fitted to a given panel height.
 */
package app.note.editor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.libhtmleditor.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.base.AppContext;
import app.net.http2.DisplayUtils;
import app.base.util.ViewFinder;
import chat.message.AttachItem;
import app.chat.adapter.AttachGridAdapter;
import app.chat.adapter.ExpressionInputCallback;
import app.editor.html.OperationRepository;
import app.util2.ImageLoader2;
import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OperationPanelFragment extends BaseFragment {

    public List<AttachItem> operations;
    public int[] toolIds;

    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;

    public Handler handler = new Handler();

    public ExpressionInputCallback listener;

    /**
     * Rebuilds every page from operations on each call and replaces the pager's adapter. A height
     * of zero or less keeps the layout's own grid spacing. Returns without change when
     * ImageLoader2.isFinishing(getActivity()) is true.
     */
    private void buildPages(int operationPanelHeight) {
        if (ImageLoader2.isFinishing(getActivity())) {
            return;
        }
        List<View> subPages = new ArrayList<>();
        int pageSize = 8;
        // Ceiling division: 17 items give 16 / 8 + 1 = 3 pages holding 8, 8 and 1 items. An empty
        // list gives 0 + 1 = 1 page with an empty grid, since -1 / 8 is 0 in Java.
        int pageCount = (operations.size() - 1) / pageSize + 1;
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        int padding = 0;
        int verticalSpacing = 0;
        if (operationPanelHeight > 0) {
            // 两行
            int itemHeight = DisplayUtils.dp2px(getContext(), 77.0F);
            padding = DisplayUtils.dp2px(getContext(), 7.0F);
            // The height left after two rows, each 77dp tall with 7dp above and below, is split
            // into six units. With a 300 px panel at density 1 that is (300 - 182) / 6 = 19,
            // truncated.
            verticalSpacing = (operationPanelHeight - (itemHeight + padding * 2) * 2) / 6;
        }
        for (int i = 0; i < pageCount; i++) {
            View view = layoutInflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewFinder.find(view, R.id.gv_operation);
            // The six units go two above the first row, one between the rows and three below the
            // second row, with the 7dp padding added at each gap. A zero or negative result leaves
            // the grid untouched.
            if (verticalSpacing > 0) {
                gridView.setVerticalSpacing(padding * 2 + verticalSpacing);
                gridView.setPadding(gridView.getPaddingLeft(), verticalSpacing * 2 + padding, gridView.getPaddingRight(), verticalSpacing * 3 + padding);
            }

            // Each page gets its own slice of operations, cut off at the list size so the last
            // page may be short.
            final AttachGridAdapter adapter = new AttachGridAdapter(getActivity(), 1, operations.subList(i * pageSize, Math.min(operations.size(), pageSize * (i + 1))));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AttachItem attachItem = adapter.getItem(position);
                    if (listener != null) {
                        listener.onEmojiPageChanged(attachItem.getId());
                    }
                }
            });
            subPages.add(view);
        }

        // Read before the new adapter is set, so a rebuild keeps the user on the same page.
        int currentIndex = getCurrentPageIndex();
        OperationPagerAdapter adapter = new OperationPagerAdapter(subPages);
        // Keeps up to ten pages on each side attached, so the prebuilt views are rarely removed
        // and re-added.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        // Goes through the indicator, which must already be bound to the pager on the line above.
        setCurrentItem(currentIndex);
        // A single page needs no dots. INVISIBLE keeps the indicator's space, so the grid does not
        // shift.
        if (pageCount == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Falls back to 0 before onCreateView has set the pager.
     */
    public int getCurrentPageIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    private void initPages() {
        buildPages(0);
    }

    public List<AttachItem> loadOperations() {
        this.operations = OperationRepository.getInstance().getOperations(this.toolIds);
        return this.operations;
    }

    /**
     * Runs after onCreateView, so the pager and indicator exist. When arguments are present they
     * override any ids given earlier through setToolIds, and a bundle without the key sets toolIds
     * to null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.toolIds = arguments.getIntArray("list_tools");
        }

        loadOperations();
        initPages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fra_editor_operation, null);
        this.viewPager = (ViewPager) ViewFinder.find(v, R.id.viewPager);
        this.pageIndicator = (CirclePageIndicator) ViewFinder.find(v, R.id.vIndicator);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Waits 100 ms, then builds pages for the given height less 20dp. Each call posts its own
     * rebuild, so several quick calls rebuild several times and the last one wins.
     */
    public void rebuildPagesDelayed(final int height) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int panelHeight = height - DisplayUtils.dp2px(AppContext.getContext(), 20.0F);
                buildPages(panelHeight);
            }
        }, 100);
    }

    public void setCurrentItem(int index) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(index);
        }
    }

    public void setToolIds(int[] toolIds) {
        this.toolIds = toolIds;
        this.operations = loadOperations();
        // Before the fragment is added, only the data is stored; onActivityCreated builds the
        // pages later.
        if (isAdded()) {
            initPages();
        }
    }

    public void setListener(ExpressionInputCallback listener) {
        this.listener = listener;
    }

    /**
     * Serves the prebuilt page views in list order. The object for each position is the view
     * itself, which is why isViewFromObject compares by identity.
     */
    public class OperationPagerAdapter extends PagerAdapter {

        public List<View> views;

        public OperationPagerAdapter(List<View> views) {
            super();
            this.views = views;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
