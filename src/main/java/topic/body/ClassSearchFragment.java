/*
 * A fragment that takes a list of class items from its arguments and shows the ones whose names
 * contain a search keyword, with every match of the keyword coloured. onCreateView loads the list
 * and sets up the views. After that, search or setKeyword filters the list on a worker thread and
 * posts the result back to the UI thread. When a row is tapped, the chosen item goes back to the
 * host activity as its result, under "selectClass", and the activity finishes.
 */
package topic.body;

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
import com.elnoren.mobile.group.bean.BaseTopChooseClassItem;

import app.net.http2.StringUtils3;
import app.base.BaseFragment;

import app.choice.BackHandler;
import app.choice.ChoiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级搜索 fragment
 * */
public class ClassSearchFragment extends BaseFragment implements BackHandler {

    private RecyclerView classRecyclerView;
    private View emptyView;

    private View progressView;
    /**
     * The full list is copied from the arguments once, in onCreateView; the filter threads only
     * read it.
     */
    private List<BaseTopChooseClassItem> allClasses = new ArrayList<>();
    /**
     * Rows currently shown and read by the adapter; only the runnable posted by filterClasses
     * replaces them.
     */
    private List<BaseTopChooseClassItem> matchedClasses = new ArrayList<>();

    private ClassSearchAdapter classAdapter;

    /**
     * The last keyword passed to search, read when rows are bound to colour matches; it is stored
     * even when it is empty and no filtering runs.
     */
    private String keyword;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_group_class_search, null);
        // Without arguments no view is created, so initView never runs and the view fields stay
        // null.
        if (!loadClassInfos()) {
            return null;
        }

        initView(view);
        return view;
    }


    /**
     * Returns false only when there are no arguments; a missing "classInfos" list counts as empty
     * and still returns true.
     */
    private boolean loadClassInfos() {
        Bundle bundle = getArguments();
        if(bundle == null){
            return false;
        }

        ArrayList<BaseTopChooseClassItem> classItems = bundle.getParcelableArrayList("classInfos");
        if (classItems == null) {
            classItems = new ArrayList<>();
        }
        this.allClasses.addAll(classItems);
        return true;
    }

    private void initView(View view) {
        classRecyclerView = view.findViewById(R.id.rvClassList);
        progressView = view.findViewById(R.id.mAdaptermAdapter);
        emptyView = view.findViewById(R.id.tvEmptyMEssage);

        // Both start hidden; filterClasses shows the progress view, and its posted result hides it
        // again and shows the empty view when nothing matched.
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        classRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        classAdapter = new ClassSearchAdapter();
        classRecyclerView.setAdapter(classAdapter);
    }

    class ClassSearchAdapter extends RecyclerView.Adapter<ClassViewHolder> {

        @NonNull
        @Override
        public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_group_class_search, null);
            return new ClassViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {
            final BaseTopChooseClassItem item = matchedClasses.get(position);
            // A null item or an empty name returns at once, leaving the holder as it was last
            // bound.
            if (item == null || StringUtils3.isEmpty(item.getbName())) {
                return;
            }
            SpannableString spannableString = new SpannableString(item.getbName());
            highlightKeyword(item.getbName(), keyword, spannableString);
            holder.nameView.setText(spannableString);

            // The tapped item is returned to the host activity under "selectClass" with RESULT_OK,
            // and the activity finishes.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("selectClass", item);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return matchedClasses.size();
        }
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameView;

        public ClassViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            rootView = itemView.findViewById(R.id.llRootView);
        }
    }

    /**
     * The bundle should carry the class list as a parcelable array list under "classInfos"; see
     * loadClassInfos.
     */
    public static ClassSearchFragment newInstance(Bundle bundle) {
        ClassSearchFragment fragment = new ClassSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * The callback is not kept; a selection is reported only through the activity result.
     */
    @Override
    public void setCallback(ChoiceController callback) {
    }

    /** The search screen's keyword: the classes are filtered by it. */
    @Override
    public void setKeyword(String keyword) {
        search(keyword);
    }

    /**
     * Call only after onCreateView has run initView, because filterClasses uses the views found
     * there.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        filterClasses(keyword);
    }


    private void filterClasses(final String keyword) {
        // The list is left as it is, so the previous matches stay on screen.
        if (StringUtils3.isEmpty(keyword)) {  // 没有关键词，不搜索
            return;
        }

        progressView.setVisibility(View.VISIBLE);
        //执行过滤操作

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread, and each thread posts its own result, so the
                // list shows whichever search finished last.
                final List<BaseTopChooseClassItem> result = new ArrayList<>();
                for (BaseTopChooseClassItem class1 : allClasses) {
                    if (class1 != null) {
                        String name = class1.getbName();
                        if (StringUtils3.isEmpty(name)) {
                            continue;
                        }
                        // This match is case-sensitive and keeps spaces, while highlighting
                        // ignores both, so a row can be listed without any colouring.
                        if (name.contains(keyword)) {
                            result.add(class1);
                        }
                    }
                }

                //显示
                classRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread through post, so matchedClasses changes only there
                        // and the adapter never reads a half-filled list.
                        matchedClasses.clear();
                        matchedClasses.addAll(result);
                        if (matchedClasses.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        progressView.setVisibility(View.GONE);
                        classAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }


    /**
     * Example: for the name "Class 3A" and the keyword "3 a", the keyword is compared as "3A",
     * found at index 6, and characters 6 to 8 are coloured.
     */
    private void highlightKeyword(String text, String keyword, SpannableString spannableString) {
        if(text == null){
            text = "";
        }
        if (StringUtils3.isBlank(keyword)) {
            return;
        }

        List<Integer> positions = new ArrayList<>();
        findMatchPositions(text, keyword, 0, positions);
        for (Integer index : positions) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
            // The span length is the keyword length without spaces, matching the keyword that
            // findMatchPositions searched for.
            spannableString.setSpan(span, index, index + keyword.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * Compares without regard to case or spaces and collects every start index, including
     * overlapping ones: for "aaa" and "aa" it returns [0, 1], because each next search starts one
     * past the last match.
     */
    public static List<Integer> findMatchPositions(String text, String keyword, int fromIndex, List<Integer> positionList) {
        keyword = keyword.replaceAll(" ", "");
        String upperCaseText = text.toUpperCase();

        String upperKeyword = keyword.toUpperCase();
        int index = upperCaseText.indexOf(upperKeyword, fromIndex);
        if (index >= 0) {
            positionList.add(index);
        }

        // When a match starts at the last character, no later start is possible, so the search
        // stops.
        if (index < 0 || index == text.length() - 1) {
            return positionList;
        }

        // The recursion passes the upper-cased strings on, and it goes one level deeper for each
        // match found.
        return findMatchPositions(upperCaseText, upperKeyword, index + 1, positionList);
    }

}
