/*
 * Feeds a ViewPager of meeting pages. Page 0 is a single reused main view showing the first user
 * status of that page, and every later page is a grid view cached by position in gridViews.
 * Callers pass new pages to setPages and then call notifyDataSetChanged, which refreshes the pager
 * and reports the list to the listener. A close from the main view's ScreenCloseListener is
 * forwarded to the listener's onCloseRequested.
 */
package meet.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.conferencesw.PageViewData;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.view.MeetGridView;
import com.elnoren.mobile.conferencesw.view.MeetMainView;

import java.util.ArrayList;
import java.util.List;

public class MeetPagerAdapter extends PagerAdapter implements MeetMainView.ScreenCloseListener {
    public interface PageListener{
        void onPagesChanged(List<PageViewData> pages);
        void onCloseRequested();
        void onRefreshRequested();
    }

    public List<PageViewData> pages = new ArrayList<>();
    public Context context;

    public PageListener listener;

    public MeetMainView mainView;

    public SparseArray<MeetGridView> gridViews = new SparseArray<>();

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager every item is gone, so after notifyDataSetChanged it calls
        // destroyItem and instantiateItem for all pages, and the reused views receive fresh data.
        return POSITION_NONE;
    }

    public MeetMainView getMainView() {
        return mainView;
    }

    public List<PageViewData> getPages() {
        return pages;
    }

    public MeetPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        MeetGridView gv = gridViews.get(position);
        if(gv != null){
            container.removeView(gv);

            // A grid stays cached while its position still exists, so a rebuild at that position
            // reuses it. It is dropped only when the count has shrunk; with a count of 3,
            // positions 3 and above are removed.
            if(position >= getCount()) gridViews.remove(position);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageViewData page = pages.get(position);

        View view;

        if(position == 0){
            if(mainView == null) mainView = new MeetMainView(context);

            mainView.setScreenCloseListener(this);

            UserStatusData data = null;
            // An empty first page gives the main view null status data.
            if(page.size() > 0) data = page.get(0);

            mainView.setStatusData(data);

            view = mainView;
        }else {
            MeetGridView gv;
            // SparseArray.size() counts stored entries, not the highest key. Positions beyond it
            // get a new grid; other positions reuse the cached grid, or create one when none is
            // stored.
            if(position > gridViews.size()){
                gv = new MeetGridView(context);
                gridViews.put(position, gv);
            }else{
                gv = gridViews.get(position);

                if(gv == null){
                    gv = new MeetGridView(context);
                    gridViews.put(position, gv);
                }
            }

            gv.setData(page, position);
            view = gv;
        }

        // Reused views may still be attached, since destroyItem never removes the main view.
        // Adding a view that already has a parent throws, so a view is added only when it is
        // detached.
        if(view.getParent() == null) container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void notifyDataSetChanged() {
        // Does nothing until setPages has received a non-null list, so an earlier call neither
        // refreshes the pager nor notifies the listener.
        if(pendingPages != null){
            pages.clear();
            pages.addAll(pendingPages);

            super.notifyDataSetChanged();

            if(listener != null) listener.onPagesChanged(pages);
        }
    }

    public List<PageViewData> pendingPages;
    public void setPages(List<PageViewData> pages) {
        // pages is filled here already, so getPages shows the new list before the refresh. Passing
        // null keeps the old pages but makes later notifyDataSetChanged calls no-ops.
        this.pendingPages = pages;

        if(pendingPages != null){
            this.pages.clear();
            this.pages.addAll(pages);
        }
    }
    public void setListener(PageListener listener){
        this.listener = listener;
    }

    @Override
    public void onScreenClose() {
        if(listener != null) listener.onCloseRequested();
    }
}
