/*
 * Lets the user search the class items passed in through the fragment arguments and pick one. The
 * host calls updateSearch with each keyword. search filters the full classes list on a worker
 * thread and swaps the matches into results on the main thread. ClassAdapter then binds results,
 * and highlightMatches colours each keyword hit in a title. Tapping a row returns that item to the
 * calling activity and finishes it.
 */
package app.chat.course.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.view.ClazzItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import app.net.http2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class ClassSearchFragment extends BaseFragment {

    /**
     * Full set read from the arguments; search scans it but never changes it.
     */
    public List<ClazzItem> classes = new ArrayList<>();
    /**
     * Current matches in display order. Both adapter positions and click positions index into this
     * list, so it is replaced only on the main thread and followed by notifyDataSetChanged.
     */
    public List<ClazzItem> results = new ArrayList<>();
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public View emptyMessageView;
    public ClassAdapter adapter;
    /**
     * Last keyword passed to updateSearch; onBindViewHolder reads it for highlighting.
     */
    public String keyword;

    /**
     * Returns false only when the fragment has no arguments bundle; a missing "classInfos" entry
     * counts as an empty list. Items are appended to classes rather than replacing it.
     */
    private boolean loadClassInfos() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        ArrayList<ClazzItem> newClasses = args.getParcelableArrayList("classInfos");
        if (newClasses == null) {
            newClasses = new ArrayList<>();
        }
        this.classes.addAll(newClasses);
        return true;
    }

    /**
     * Wires the list and its empty and loading views, both of which stay hidden until a search
     * runs.
     */
    private void initView(View v) {
        recyclerView = v.findViewById(R.id.rvClassList);
        loadingView = v.findViewById(R.id.mAdaptermAdapter);
        emptyMessageView = v.findViewById(R.id.tvEmptyMEssage);

        emptyMessageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClassAdapter();

        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes results, the same list the adapter binds, so the returned item
                // is the row that was tapped. It goes back as the "selectClass" extra with
                // RESULT_OK, and the activity closes.
                ClazzItem clazz = results.get(position);
                Intent clazzInfo = new Intent();
                clazzInfo.putExtra("selectClass", clazz);
                getActivity().setResult(Activity.RESULT_OK, clazzInfo);
                getActivity().finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;

        public ClassViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tvTitle);
            subtitleView = v.findViewById(R.id.tvSubtitle);
        }
    }

    public class ClassAdapter extends RecyclerView.Adapter<ClassViewHolder> {

        @NonNull
        @Override
        public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_list_class, null);
            return new ClassViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {
            ClazzItem clazz = results.get(position);
            // Returns before any text is set, so a null item or an empty title gets no title or
            // subtitle from this item.
            if (clazz == null || StringUtils3.isEmpty(clazz.getTitle())) {
                return;
            }
            // The span wraps the unchanged title, and findMatches gives offsets into that same
            // title.
            SpannableString spannable = new SpannableString(clazz.getTitle());
            highlightMatches(clazz.getTitle(), keyword, spannable);
            holder.titleView.setText(spannable);
            holder.subtitleView.setText(clazz.getSubtitle());
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }

    /**
     * An empty keyword returns at once and leaves the previous results and views as they are.
     * Otherwise the loading view stays visible until the posted runnable hides it.
     */
    private void search(String keyword) {
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Matches are collected in a local list and handed to results on the main thread.
                final List<ClazzItem> found = new ArrayList<>();
                // Runs off the main thread and only reads classes; found stays private to this
                // thread until it is posted.
                for (ClazzItem clazz : classes) {
                    if (clazz == null) {
                        continue;
                    }
                    String title = clazz.getTitle();
                    if (StringUtils3.isEmpty(title)) {
                        continue;
                    }
                    // Filtering ignores case, like the highlighting in findMatches, but keeps
                    // spaces.
                    if (title.toUpperCase().contains(keyword.toUpperCase())) {
                        found.add(clazz);
                    }
                }
                // post hands the update to the main thread, which is the thread the adapter reads
                // results on.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        results.clear();
                        results.addAll(found);
                        // The empty message shows only when nothing matched, e.g. keyword "xyz"
                        // against titles that contain no "XYZ".
                        if (results.isEmpty()) {
                            emptyMessageView.setVisibility(View.VISIBLE);
                        } else {
                            emptyMessageView.setVisibility(View.GONE);
                        }
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_class_window_search, null);
        // The layout is already inflated, but without arguments no view is returned at all.
        if (!loadClassInfos()) {
            return null;
        }
        initView(v);
        return v;
    }

    public static ClassSearchFragment newInstance(Bundle args) {
        ClassSearchFragment fragment = new ClassSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void updateSearch(String keyword) {
        // Stored before searching so that rows bound after the search use it for highlighting.
        this.keyword = keyword;
        search(keyword);
    }

    private void highlightMatches(String content, String keyword, SpannableString spannable) {
        content = content == null ? "" : content;
        // A blank keyword (empty or spaces only) adds no spans. This also keeps findMatches from
        // getting a keyword that strips to empty.
        if (StringUtils3.isBlank(keyword)) {
            return;
        }
        List<Integer> matches = new ArrayList<>();
        findMatches(content, keyword, 0, matches);
        for (Integer pos : matches) {
            // The highlight length uses the keyword without spaces, as matching strips them.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), pos, pos + keyword.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Adds to all the start index of each hit at or after start, then recurses one character past
     * the hit, so overlapping hits count. Example: content "abab" and keyword "a b" become "ABAB"
     * and "AB". The hit at 0 is added, the search from 1 finds 2, and the search from 3 finds
     * none, giving [0, 2]. Later calls get the upper-cased content, so upper-casing it again
     * changes nothing.
     */
    public static List<Integer> findMatches(String content, String keyword, int start, List<Integer> all) {
        keyword = keyword.replaceAll(" ", "").toUpperCase();
        String upperContent = content.toUpperCase();
        int index = upperContent.indexOf(keyword, start);
        if (index >= 0) {
            all.add(index);
        }
        // Stops when there is no hit or the hit is on the last character.
        if (index >= 0 && index != content.length() - 1) {
            return findMatches(upperContent, keyword, index + 1, all);
        }
        return all;
    }
}
