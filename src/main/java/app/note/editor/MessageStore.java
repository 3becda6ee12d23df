/*
 * Shows attachment tools as pages of up to eight grid cells in a ViewPager with a circle
 * indicator. The tools come from a list of display names, read from the "list_tools" argument in
 * onActivityCreated or from a ContextPathsHolder event for the same activity. buildItemList maps
 * those names to items, and buildPages lays the items out across pages. A tapped cell passes its
 * item's type to the attach callback. The fragment is registered on the EventBus from onCreate to
 * onDestroy.
 */
package app.note.editor;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.libhtmleditor.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.base.util.ViewFinder;
import chat.message.AttachItem;
import app.chat.adapter.AttachGridAdapter;
import app.chat.adapter.ExpressionInputCallback;
import app.base.BaseFragment;
import editor.holder.ContextPathsHolder;
import app.log.Logger;
import app.core.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageStore extends BaseFragment {
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;

    /**
     * Read at click time through getAttachCallback, so it may be set before or after the pages are
     * built.
     */
    public ExpressionInputCallback attachCallback;

    /**
     * Replaced rather than mutated on each rebuild; each page grid holds a subList view of the
     * list that was current when the page was built.
     */
    public List<AttachItem> attachItems;
    public ToolPagerAdapter pagerAdapter;
    /**
     * Display names of the tools to show; this initial empty list selects the default set when no
     * arguments arrive.
     */
    public List<String> reslist = new ArrayList<>();

    /**
     * Inflates every page up front and installs a new adapter on each call, so a rebuild discards
     * the earlier page views.
     */
    private void buildPages() {
        List<View> pages = new ArrayList<View>();
        // The page count rounds up by 8. For example, 11 items give 10/8+1 = 2 pages holding cells
        // 0–7 and 8–10, and 8 items give 1 page. An empty list gives -1/8+1 = 1 because integer
        // division truncates toward zero, leaving a single empty page.
        int page = (attachItems.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < page; i++) {
            View pageRoot = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gridView = (GridView) ViewFinder.find(pageRoot, R.id.gv_operation);
            final AttachGridAdapter gridAdapter = new AttachGridAdapter(getActivity(), 1,
                    attachItems.subList(i * 8, Math.min(attachItems.size(), (i + 1) * 8)));
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position is relative to this page's slice, so the item comes from the grid
                    // adapter, not from attachItems.
                    AttachItem item = gridAdapter.getItem(position);
                    if (getAttachCallback(MessageStore.this) != null) {
                        // Only the item's type reaches the callback, and nothing happens when no
                        // callback is set.
                        getAttachCallback(MessageStore.this).onEmojiPageChanged(item.getType());
                    }
                }
            });
            pages.add(pageRoot);
        }
        ToolPagerAdapter adapter = new ToolPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // setViewPager needs the pager's adapter, so it must follow setAdapter.
        pageIndicator.setViewPager(viewPager);
        // The indicator is hidden for one page and shown again when a rebuild gives more pages.
        if (page == 1) {
            pageIndicator.setVisibility(View.INVISIBLE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves the pre-inflated page views directly. instantiateItem attaches the stored view and
     * returns it as the page key, destroyItem detaches it, and isViewFromObject compares by
     * identity.
     */
    public class ToolPagerAdapter extends PagerAdapter {

        public List<View> pages;

        public ToolPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * An empty name list yields the default set in fixed order: ten items, or eleven with
     * NOTE_ENABLED, with no resource-library entry. Otherwise each name is matched against a known
     * tool in the given order, so unknown names are skipped, duplicates repeat, and the resource
     * library can be reached only this way.
     */
    public List<AttachItem> buildItemList() {
        List<AttachItem> reslist1 = new ArrayList<>();
        List<String> resParams = reslist;

        if (resParams != null && resParams.size() == 0) {
            reslist1.add(new AttachItem(R.string.attach_aubum, R.drawable.image_icon));
            reslist1.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
            reslist1.add(new AttachItem(R.string.attach_voice, R.drawable.item_voice));
            reslist1.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            reslist1.add(new AttachItem(R.string.attach_file, R.drawable.item_att_file));
            if (AppConfig.NOTE_ENABLED) {
                reslist1.add(new AttachItem(R.string.attach_note, R.drawable.item_chat_note));
            }
            reslist1.add(new AttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
            reslist1.add(new AttachItem(R.string.attach_linker, R.drawable.item_chat_linkers));
            reslist1.add(new AttachItem(R.string.attach_topic, R.drawable.item_chat_topic));
            reslist1.add(new AttachItem(R.string.attach_select_chapter, R.drawable.item_chat_knowledge));
            reslist1.add(new AttachItem(R.string.attach_test, R.drawable.item_cy_tools));
        } else {
            for (int i = 0; i < reslist.size(); i++) {
                // Names are compared with strings from getResources(), so they must match the
                // current locale's text exactly.
                if (reslist.get(i).equals(getResources().getString(R.string.attach_aubum))) {
                    reslist1.add(new AttachItem(R.string.attach_aubum, R.drawable.image_icon));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_take_pic))) {
                    reslist1.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_voice))) {
                    reslist1.add(new AttachItem(R.string.attach_voice, R.drawable.item_voice));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_yun_pan))) {
                    reslist1.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_file))) {
                    reslist1.add(new AttachItem(R.string.attach_file, R.drawable.item_att_file));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_test))) {
                    reslist1.add(new AttachItem(R.string.attach_test, R.drawable.item_cy_tools));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_select_chapter))) {
                    reslist1.add(new AttachItem(R.string.attach_select_chapter, R.drawable.item_chat_knowledge));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_note))) {
                    // The note tool is dropped while NOTE_ENABLED is off, even when it is named.
                    if (AppConfig.NOTE_ENABLED) {
                        reslist1.add(new AttachItem(R.string.attach_note, R.drawable.item_chat_note));
                    }
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_qa))) {
                    reslist1.add(new AttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_topic))) {
                    reslist1.add(new AttachItem(R.string.attach_topic, R.drawable.item_chat_topic));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_resoure_ku))) {
                    reslist1.add(new AttachItem(R.string.attach_resoure_ku, R.drawable.item_att_reslib));
                } else if (reslist.get(i).equals(getResources().getString(R.string.attach_linker))) {
                    reslist1.add(new AttachItem(R.string.attach_linker, R.drawable.item_chat_linkers));
                }
            }
        }
        Logger.error("TTA","***********reslist:************" + reslist1.size());
        return reslist1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments the initial empty reslist stays, which selects the default tools.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            reslist = bundle.getStringArrayList("list_tools");
        }
        attachItems = buildItemList();
        // buildPages uses viewPager and pageIndicator, which onCreateView sets before this runs.
        buildPages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate means events can arrive before the view exists, and
        // updateOperationRes allows for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fra_operation, null);
        viewPager = (ViewPager) ViewFinder.find(rootView, R.id.viewPager);

        pageIndicator = (CirclePageIndicator) ViewFinder.find(rootView, R.id.vIndicator);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Moves through the indicator, which moves the pager it is bound to; calls made before
     * onCreateView are ignored.
     */
    public void setCurrentItem(int position) {
        if (pageIndicator != null) {
            pageIndicator.setCurrentItem(position);
        }
    }

    @Subscribe
    public void updateOperationRes(ContextPathsHolder resRefresh) {
        // The event's context is compared by identity with this fragment's activity, so events for
        // any other activity are ignored.
        if (getActivity() == resRefresh.getContext()) {

            // The event's paths replace the names wholesale, and an empty list brings back the
            // default tools.
            reslist = resRefresh.getPaths();
            attachItems = buildItemList();
            // Before the view exists, only attachItems is rebuilt.
            if (viewPager != null) {
                buildPages();
            }

            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setAttachCallback(ExpressionInputCallback attachCallback) {
        this.attachCallback = attachCallback;
    }

    /**
     * The grid click listeners use this to read the callback at click time.
     */
    public static ExpressionInputCallback getAttachCallback(MessageStore instance) {
        return instance.attachCallback;
    }
}
