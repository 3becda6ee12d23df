/*
 * Fetches open-course search results from the server, lists them, and plays a course when its row
 * is tapped. The query and type come in through the arguments that newInstance sets, and
 * onCreateView builds the list and starts the first search. search launches a SearchTask, which
 * downloads and parses the results off the main thread. Its onPostExecute then replaces the shared
 * results list that ResultAdapter draws from. The empty-state text shows only when a finished
 * search returns no courses.
 */
package app.opencourse.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.HttpUtils;
import com.elnoren.download.MyAsyncTask;
import com.elnoren.mobile.R;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;

import app.api.ApiUrls3;
import json.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Open courses found for a query: a category id from the course page (type 0) or a keyword from the
 * search screen (type 1). A tap plays the course.
 */
public class CourseSearchFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The type fills %d and the URL-encoded query fills %s. For example, type 1 with the query
     * "data base" gives type=1&query=data+base, since URLEncoder turns spaces into plus signs.
     */
    public static final String SEARCH_URL = ApiUrls3.OPEN_COURSE + "/api/search?type=%d&query=%s";

    private int type;
    private String query;
    /**
     * Written only in onPostExecute on the main thread and read by ResultAdapter and onItemClick,
     * so list positions index straight into it.
     */
    private final List<VideoSeriesInfo> results = new ArrayList<>();
    private ResultAdapter adapter;
    private TextView emptyView;
    /**
     * The latest search, kept so the next call to search can cancel it.
     */
    private SearchTask task;

    public static Fragment newInstance(String query, int type) {
        CourseSearchFragment fragment = new CourseSearchFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments fall back to an empty query and type 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        View view = inflater.inflate(R.layout.fragment_video_page, container, false);
        ListView listView = view.findViewById(R.id.lvCourse);
        emptyView = view.findViewById(R.id.tvEmpty);
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Runs each time the view is created, so a recreated view fetches the results again.
        search(args.getString("query", ""), args.getInt("type", 0));
        return view;
    }

    /** Runs a new search; a newer search replaces the results of an older one still running. */
    public void search(String query, int type) {
        this.query = query == null ? "" : query;
        this.type = type;
        // cancel(true) asks the running task to stop and may interrupt its thread in the middle of
        // the download.
        if (task != null) {
            task.cancel(true);
        }
        try {
            task = new SearchTask();
            // The query is encoded before the URL is formatted. Any exception from encoding or
            // from starting the task is only printed, and the old results stay on screen.
            task.executeOnThread(String.format(SEARCH_URL, type, URLEncoder.encode(this.query, "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes results directly, matching getItemId, which returns the position.
        VideoSeriesInfo info = results.get(position);
        Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", info);
        bundle.putInt("videoType", 1);
        // The player gets the series itself, video type 1, and the URL of the series' video list
        // built from its serid.
        bundle.putString("videoListUrl", String.format(ApiUrls3.OPENCOURSE_VIDEO_LIST_URL, info.getSerid()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class SearchTask extends MyAsyncTask<String, Void, List<VideoSeriesInfo>> {
        @Override
        public List<VideoSeriesInfo> doInBackground(String... urls) {
            List<VideoSeriesInfo> list = new ArrayList<>();
            try {
                // A missing or non-array data field gives an empty list. A network or JSON error
                // is printed, and the entries parsed before it are still returned.
                JSONArray data = new JSONObject(HttpUtils.fetchString(urls[0])).optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    // Entries that the parser maps to null are skipped rather than added.
                    VideoSeriesInfo info = JsonParser.getInstance().fromJson(data.optJSONObject(i).toString(), VideoSeriesInfo.class);
                    if (info != null) {
                        list.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public void onPostExecute(List<VideoSeriesInfo> list) {
            // The data list is replaced even when the fragment is detached; only the view refresh
            // below requires it to be added.
            results.clear();
            results.addAll(list);
            if (adapter != null && isAdded()) {
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_series, parent, false);
            }
            VideoSeriesInfo info = results.get(position);
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(info.getTitle());
            ((TextView) convertView.findViewById(R.id.tvSpeaker)).setText(info.getSpeaker());
            // Search rows reuse the course item layout, so its selection box is hidden here.
            convertView.findViewById(R.id.cbSelect).setVisibility(View.GONE);
            return convertView;
        }
    }
}
