/*
 * Shows a paged grid of operation icons and reports user actions to an OperationListener.
 * onCreateView reads "type", "course" and "courseAuthority" from the arguments, inflates the
 * layout and wires the library and close controls. onActivityCreated then builds the icon list for
 * that type and splits it into ViewPager pages of eight icons, each page a GridView. Taps pass the
 * item's id, library clicks and close clicks to the listener. The listener is read only when a
 * click happens, so it can be set before or after the views exist.
 */
package app.chat.course.viewer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.misavio.CourseAuthority;
import com.fanzhou.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.base.util.ViewFinder;
import chat.message.AttachItem;
import app.chat.adapter.AttachGridAdapter;
import app.base.BaseFragment;
import app.core.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MissionOperationFragment extends BaseFragment {

    public ViewPager viewPager;
    public CirclePageIndicator indicator;
    public TextView libraryButton;

    /**
     * Read from the "type" argument; 1 selects the short icon list and hides the library button,
     * and any other value, including 0 when the argument is absent, selects the full list.
     */
    public int type;
    public List<AttachItem> items;
    /**
     * One inflated view per page, filled by initPages before the pager adapter is attached,
     * because the adapter indexes this list directly.
     */
    public List<View> pages;

    public Course course;
    public CourseAuthority courseAuthority;
    /**
     * May be null; every callback site checks it before calling.
     */
    public OperationListener listener;

    public interface OperationListener {
        /**
         * Receives the tapped AttachItem's id, not a pager page index.
         */
        void onPageSelected(int itemId);

        void onLibraryClick();

        void onCloseClick();
    }

    /**
     * Serves the prebuilt views from pages rather than creating them, so instantiateItem adds the
     * stored view and returns that view as the page key, which isViewFromObject then matches by
     * identity.
     */
    public class OperationPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position);
            container.addView(v);
            return v;
        }
    }

    /**
     * Needs items already built and viewPager and indicator already found, which is why it runs
     * from onActivityCreated after buildItems.
     */
    private void initPages() {
        pages = new ArrayList<>();
        // 8 items per page
        int pageCount = (items.size() - 1) / 8 + 1;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i=0; i<pageCount; i++) {
            View page = inflater.inflate(R.layout.fra_operation_sub, null);
            GridView gv = (GridView) ViewFinder.find(page, R.id.gv_operation);
            // The end index is clamped to the list size, so with 19 items the third page takes
            // indices 16 to 18, three icons.
            final AttachGridAdapter adapter = new AttachGridAdapter(getActivity(), 1,
                    items.subList(i*8, Math.min(items.size(), (i+1)*8)));
            gv.setAdapter(adapter);

            // Returning true for every drag event means the pager accepts all drags.
            viewPager.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    return true;
                }
            });

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // arg2 is the position within this page's adapter, so the item comes from this
                    // page's eight-item slice, and its id, not a position, is what the listener
                    // receives.
                    AttachItem it = adapter
                            .getItem(arg2);
                    if (listener != null) {
                        listener.onPageSelected(it.getId());
                    }
                }
            });
            pages.add(page);
        }

        OperationPagerAdapter adapter = new OperationPagerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // A single page needs no indicator; INVISIBLE rather than GONE keeps the space it takes in
        // the layout.
        if (pageCount == 1) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    private boolean hasMappingCourse() {
        boolean flag = false;
        flag = course != null & (course.mappingcourseid != 0);
        return flag;
    }

    /**
     * Returns a new list on each call: type 1 yields six entries, any other type yields 19, or 20
     * when notes are enabled. The order here is the on-screen order, filled page by page.
     */
    private List<AttachItem> buildItems(int type) {
        List<AttachItem> ls = new ArrayList<>();
        if (type == 1) {
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_sign_in,
                    R.drawable.item_chat_sign_in));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_vote_question,
                    R.drawable.item_chat_qa));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_preemptive_answer,
                    R.drawable.item_chat_preemptive_answer));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_grade, R.drawable.item_chat_grade));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_notice, R.drawable.item_notice));
        } else {
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_sign_in,
                    R.drawable.item_chat_sign_in));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_vote,
                    R.drawable.item_chat_vote));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_sel_person,
                    R.drawable.item_chat_sel_person));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_preemptive_answer,
                    R.drawable.item_chat_preemptive_answer));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_discuss_mission,
                    R.drawable.item_chat_topic));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_test_mission, R.drawable.item_chat_test_mission));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_take_pic, R.drawable.photograph_icon));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_vote_question,
                    R.drawable.item_chat_qa));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_grade, R.drawable.item_chat_grade));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_missions, R.drawable.item_mission_activies));
            ls.add(new AttachItem(R.string.att_class_task_timer, R.drawable.ic_att_task_timer));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_live, R.drawable.item_chat_live));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_picture, R.drawable.image_icon));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_video,
                    R.drawable.item_chat_video));
            ls.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_local_pc_file, R.drawable.item_att_file));
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_my, R.drawable.item_chat_my));
            // Inserting this entry shifts every later entry one slot, so linker and student
            // feedback move position when the flag changes, though the page count stays 3.
            if (AppConfig.noteEnabled) {
                ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_note, R.drawable.item_chat_note));
            }
            ls.add(new AttachItem(com.elnoren.mobile.R.string.attach_linker,
                    R.drawable.item_chat_linkers));
            ls.add(new AttachItem(R.string.attach_student_feed_back, R.drawable.item_student_feed_back));
        }
        return ls;
    }

    /**
     * Runs after onCreateView, so type has been read and the pager and indicator exist before the
     * pages are built.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        items = buildItems(type);
        initPages();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments, type stays 0 and course and courseAuthority stay null, giving the
        // full list and a visible library button.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            courseAuthority = bundle.getParcelable("courseAuthority");
            course = bundle.getParcelable("course");
        }
        View root = inflater.inflate(com.elnoren.mobile.R.layout.mission_operation, null);
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        indicator = (CirclePageIndicator) root.findViewById(R.id.vIndicator);
        RelativeLayout rl = (RelativeLayout) root.findViewById(com.elnoren.mobile.R.id.fragment_content);
        libraryButton = (TextView) root.findViewById(com.elnoren.mobile.R.id.tv_personal_mission_library);
        // The library button is shown only for the full list.
        if (type == 1) {
            libraryButton.setVisibility(View.GONE);
        } else {
            libraryButton.setVisibility(View.VISIBLE);
        }
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onLibraryClick();
                }
            }
        });
        // Tapping the content area outside the controls reports a close, the same as tapping
        // tvCloseOpera below.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCloseClick();
                }
            }
        });
        TextView mTvCloseOpera = (TextView) root.findViewById(com.elnoren.mobile.R.id.tvCloseOpera);
        mTvCloseOpera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCloseClick();
                }
            }
        });
        return root;
    }

    /**
     * index is a pager page index, passed to the indicator, which moves the pager it is bound to;
     * the call does nothing before onCreateView has found the indicator.
     */
    public void setCurrentItem(int index) {
        if (indicator != null) {
            indicator.setCurrentItem(index);
        }
    }

    /**
     * The stored reference is read at click time, so replacing it takes effect on the next click
     * without rebuilding pages.
     */
    public void setListener(OperationListener listener) {
        this.listener = listener;
    }
}
