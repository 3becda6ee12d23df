/*
 * Builds its whole layout in code: an optional title, an empty-state text and a list of subject
 * names. onCreateView picks the keyword and starts loadSubjects, which fetches the chosen user's
 * collection list on a DataLoadThread, parses it off the main thread, and then on the main thread
 * keeps only folder-type resources in subjects. show() rebuilds shown and names together from
 * subjects and the keyword; the adapter draws names, and a tap opens the entry at the same
 * position in shown. search() reruns only this filter, without reloading.
 */
package app.resource.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoadThread;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;

import app.course.list.CollectionManager;
import app.course.list.ResourceParser;

/**
 * Another user's subjects (argument "hisUid"): the subject folders (cataid 100000017) of their
 * collection, titled "TA的专题" after "titleNamed". A tap opens the subject. From the subject
 * search (argument "from" 1) there is no title and the keyword ("searchkw", then search()) filters
 * the subjects by name. Without "hisUid" (the resource subject search, keyword "keyword") they are the
 * signed-in account's own subjects.
 */
public class ChatLauncher extends Fragment {
    /**
     * Every folder resource of the last load, unfiltered, written only on the main thread.
     */
    public final List<Resource> subjects = new ArrayList<>();
    /**
     * shown and names are kept parallel: entry i of names is the name of entry i of shown, and the
     * adapter is backed by names itself.
     */
    public final List<Resource> shown = new ArrayList<>();
    public final List<String> names = new ArrayList<>();
    public ArrayAdapter<String> adapter;
    public TextView emptyView;
    public String keyword;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ChatLauncher newInstance(Bundle args) {
        ChatLauncher fragment = new ChatLauncher();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to an empty Bundle when no arguments were set, so lookups return defaults (getInt
     * gives 0, getString gives null) instead of failing.
     */
    private Bundle args() {
        return getArguments() == null ? new Bundle() : getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        // Only from 1 hides the title; a missing "from" reads as 0, so the title shows.
        if (args().getInt("from") != 1) {
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, pad);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(Color.BLACK);
            String named = args().getString("titleNamed");
            // A missing or empty titleNamed falls back to the fixed first-person text before the
            // suffix.
            title.setText((TextUtils.isEmpty(named) ? "我" : named) + "的专题");
            root.addView(title);
        }
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setText("暂无专题");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shown, the filtered list, which stays in step with the names
                // the adapter draws.
                FolderShelfParentActivity.start(getContext(), shown.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // searchkw wins whenever the key is present, even if it holds null; otherwise keyword is
        // used, and an empty result shows every subject.
        keyword = args().containsKey("searchkw") ? args().getString("searchkw") : args().getString("keyword");
        loadSubjects();
        return root;
    }

    private void loadSubjects() {
        // hisUid wins when the key is present; an empty or null id skips the request and shows the
        // empty state at once.
        String uid = args().containsKey("hisUid") ? args().getString("hisUid") : AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(uid)) {
            show();
            return;
        }
        DataLoadThread thread = new DataLoadThread(getContext(), 0, String.format(CollectionManager.SUBSCRIBE_LIST_URL, uid));
        thread.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context ctx, boolean isSuccess, int id, Result result) {
                // This runs on the loader's background thread; a failed load leaves the list
                // empty, which then clears subjects and shows the empty text.
                final List<Resource> resources = new ArrayList<>();
                if (isSuccess) {
                    ResourceParser.parseFolderList(result.getRawData(), resources);
                }
                // subjects and the adapter's names are touched only on the main thread, where the
                // ListView reads them.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        subjects.clear();
                        for (Resource resource : resources) {
                            if (CollectionManager.FOLDER_CATAID.equals(resource.getCataid())) {
                                subjects.add(resource);
                            }
                        }
                        // subjects is refreshed even when the screen is going away, but the views
                        // are left alone in that case.
                        if (!isFinishing()) {
                            show();
                        }
                    }
                });
            }
        });
        thread.loadData();
    }

    /**
     * show() tolerates a null name, and such an entry is kept only when there is no keyword.
     */
    private static String nameOf(Resource resource) {
        FolderInfo folder = ResourceClassBridge.toFolderInfo(resource);
        return folder.getFolderName();
    }

    private void show() {
        shown.clear();
        names.clear();
        for (Resource resource : subjects) {
            String name = nameOf(resource);
            // Plain substring match, case-sensitive: keyword "ab" keeps "cab" but not "AB".
            if (TextUtils.isEmpty(keyword) || (name != null && name.contains(keyword))) {
                shown.add(resource);
                names.add(name);
            }
        }
        // Before onCreateView has built the views there is nothing to refresh, so only the lists
        // change.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Filters the subjects by name. */
    public void search(String keyword) {
        this.keyword = keyword;
        show();
    }

    /**
     * True once the host activity is gone or finishing, or the fragment is being removed or is
     * detached; this check guards the posted result.
     */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached();
    }
}
