/*
 * Loads the user's video courses of one type from the server and lists them, and in edit mode lets
 * rows be ticked and deleted. onCreateView reads the type, builds the list and starts a LoadTask,
 * whose onPostExecute fills the courses list that CourseAdapter draws. While editMode is on, taps
 * toggle positions in the selected set instead of opening the player, and the selection listener
 * hears each new count. deleteSelectedCourses removes the ticked rows from the list at once and
 * sends their serids to the server in a DeleteTask whose answer is not read.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.HttpUtils;
import com.elnoren.download.MyAsyncTask;
import com.elnoren.mobile.R;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;

import app.api.ApiUrls3;
import json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's video courses (type 1: open courses, type 2: micro videos). In edit mode rows can be
 * selected and the selected courses removed.
 */
public class VideoPageFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * %d takes the course type, as in MY_COURSES_URL below.
     */
    public static final String MY_COURSES_URL = ApiUrls3.OPEN_COURSE + "/api/myCourses?type=%d";
    /**
     * %s takes the serids joined by commas; for example, type 2 with two courses gives type=2&ids=
     * followed by the first serid, a comma, and the second.
     */
    public static final String DELETE_COURSES_URL = ApiUrls3.OPEN_COURSE + "/api/myCourses/delete?type=%d&ids=%s";

    private int type;
    private boolean editMode;
    private final List<VideoSeriesInfo> courses = new ArrayList<>();
    /**
     * Positions of ticked rows in courses. The set is sorted so that deleteSelectedCourses can
     * remove rows from the highest position down.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private OpenCourseRecordAdapter.SelectionListener selectionListener;
    private CourseAdapter adapter;
    private TextView emptyView;

    public static Fragment newInstance(int type) {
        VideoPageFragment fragment = new VideoPageFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments or a missing type default to type 1.
        type = getArguments() != null ? getArguments().getInt("type", 1) : 1;
        View view = inflater.inflate(R.layout.fragment_video_page, container, false);
        ListView listView = view.findViewById(R.id.lvCourse);
        emptyView = view.findViewById(R.id.tvEmpty);
        adapter = new CourseAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new LoadTask().executeOnThread(String.format(MY_COURSES_URL, type));
        return view;
    }

    /** Courses can be edited only when there are some. */
    public boolean isEditable() {
        return !courses.isEmpty();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The selection is cleared on every switch, on or off, so ticks from one edit session
        // never carry into the next.
        selected.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectionListener(OpenCourseRecordAdapter.SelectionListener listener) {
        this.selectionListener = listener;
    }

    /** Removes the selected courses here and on the server. */
    public void deleteSelectedCourses() {
        if (selected.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        while (!selected.isEmpty()) {
            // pollLast takes the highest position first, so each removal leaves the positions
            // still waiting unshifted. With five courses and {1, 3} ticked, index 3 goes first,
            // then index 1, and ids holds course 3's serid, a comma, then course 1's.
            int position = selected.pollLast();
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(courses.remove(position).getSerid());
        }
        // The rows are already gone from the list here. The server's answer is ignored, so the
        // local list stays as edited whatever the request returns.
        new DeleteTask().executeOnThread(String.format(DELETE_COURSES_URL, type, ids));
        // The loop emptied selected, so the listener is told a count of 0.
        notifySelection();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editMode) {
            // remove returns false when the position was not ticked, and then the tap adds it, so
            // each tap toggles one row.
            if (!selected.remove(position)) {
                selected.add(position);
            }
            notifySelection();
            adapter.notifyDataSetChanged();
            return;
        }
        VideoSeriesInfo info = courses.get(position);
        Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", info);
        bundle.putInt("videoType", 1);
        // The player gets the course itself, video type 1, and the video list URL built from its
        // serid.
        bundle.putString("videoListUrl", String.format(ApiUrls3.OPENCOURSE_VIDEO_LIST_URL, info.getSerid()));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selected.size());
        }
    }

    private class LoadTask extends MyAsyncTask<String, Void, List<VideoSeriesInfo>> {
        @Override
        public List<VideoSeriesInfo> doInBackground(String... urls) {
            List<VideoSeriesInfo> list = new ArrayList<>();
            try {
                // A missing data field gives an empty list; on a network or JSON error, the
                // entries parsed so far are still returned.
                JSONArray data = new JSONObject(HttpUtils.fetchString(urls[0])).optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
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
            // The course list is replaced even when detached; only the view refresh needs the
            // fragment added.
            courses.clear();
            courses.addAll(list);
            if (adapter != null && isAdded()) {
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Static, so the request holds no reference to the fragment; the response is discarded and
     * errors are only printed.
     */
    private static class DeleteTask extends MyAsyncTask<String, Void, Void> {
        @Override
        public Void doInBackground(String... urls) {
            try {
                HttpUtils.fetchString(urls[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private class CourseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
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
            VideoSeriesInfo info = courses.get(position);
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(info.getTitle());
            ((TextView) convertView.findViewById(R.id.tvSpeaker)).setText(info.getSpeaker());
            CheckBox checkBox = convertView.findViewById(R.id.cbSelect);
            // Rows are reused, so the box's visibility and tick are both set on every call:
            // visible only in edit mode, ticked when its position is in selected.
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(selected.contains(position));
            return convertView;
        }
    }
}
