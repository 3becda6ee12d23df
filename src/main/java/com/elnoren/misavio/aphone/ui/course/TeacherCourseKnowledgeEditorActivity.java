package com.elnoren.misavio.aphone.ui.course;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.misavio.settings.ApiUrls;
import app.net.util.HttpHelper;
import e.g.u.course.holder.CourseClazzHolder;

/**
 * Reorders a course's chapters. The course comes from the sticky {@link CourseClazzHolder}.
 * Extra "sortMode": 1 sorts the units (layer 1), 0 the chapters under each unit (within their unit).
 * Save posts the new order; RESULT_OK tells the opener to reload the chapter list.
 */
public class TeacherCourseKnowledgeEditorActivity extends Activity {

    public static final int SORT_UNITS = 1;

    private final List<Knowledge> items = new ArrayList<>();
    private Course course;
    private int sortMode;
    private View waitView;
    private SortAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_editor);
        CourseClazzHolder holder = EventBus.getDefault().getStickyEvent(CourseClazzHolder.class);
        course = holder == null ? null : holder.getCourse();
        sortMode = getIntent().getIntExtra("sortMode", 0);
        if (course != null) {
            items.addAll(sortable(course.chapterList, sortMode));
        }
        waitView = findViewById(R.id.pb_editor_wait);
        ListView listView = findViewById(R.id.lv_editor_chapters);
        adapter = new SortAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.tv_editor_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.tv_editor_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Units (layer 1) in sort mode 1, otherwise all chapters below units, in list order. */
    public static List<Knowledge> sortable(List<Knowledge> chapters, int sortMode) {
        List<Knowledge> list = new ArrayList<>();
        if (chapters == null) {
            return list;
        }
        for (Knowledge k : chapters) {
            if (k == null) {
                continue;
            }
            if (sortMode == SORT_UNITS ? k.layer == 1 : k.layer > 1) {
                list.add(k);
            }
        }
        return list;
    }

    /**
     * Moves the item one place up (-1) or down (+1). A chapter only moves within its parent, so
     * the swap happens only with a neighbour of the same parent. Returns whether it moved.
     */
    public static boolean move(List<Knowledge> list, int position, int direction) {
        int target = position + direction;
        if (position < 0 || position >= list.size() || target < 0 || target >= list.size()) {
            return false;
        }
        Knowledge a = list.get(position);
        Knowledge b = list.get(target);
        if (a.layer != b.layer || !same(a.parentnodeid, b.parentnodeid)) {
            return false;
        }
        Collections.swap(list, position, target);
        return true;
    }

    private static boolean same(String x, String y) {
        return x == null ? y == null : x.equals(y);
    }

    /** {"courseid":..,"sort":[{"id":..,"parentnodeid":..,"indexorder":n},...]} */
    public static String orderJson(String courseId, List<Knowledge> list) {
        try {
            JSONObject root = new JSONObject();
            root.put("courseid", courseId);
            JSONArray array = new JSONArray();
            Map<String, Integer> indexInParent = new HashMap<>();
            for (Knowledge k : list) {
                String parent = k.parentnodeid == null ? "0" : k.parentnodeid;
                Integer n = indexInParent.get(parent);
                n = n == null ? 1 : n + 1;
                indexInParent.put(parent, n);
                JSONObject o = new JSONObject();
                o.put("id", k.id);
                o.put("parentnodeid", parent);
                o.put("indexorder", n);
                array.put(o);
            }
            root.put("sort", array);
            return root.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    private void save() {
        if (course == null) {
            finish();
            return;
        }
        waitView.setVisibility(View.VISIBLE);
        final Map<String, String> params = new HashMap<>();
        params.put("courseid", course.id);
        params.put("data", orderJson(course.id, items));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    String text = HttpHelper.postForm(ApiUrls.sortChapterUrl(), params);
                    JSONObject json = new JSONObject(text);
                    return json.optInt("result", json.optBoolean("status") ? 1 : 0) == 1;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (isFinishing()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                if (ok) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(TeacherCourseKnowledgeEditorActivity.this, R.string.knowledge_sort_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_knowledge_sort, parent, false);
            Knowledge k = items.get(position);
            ((TextView) view.findViewById(R.id.tv_sort_name)).setText(k.label == null ? k.name : k.label + " " + k.name);
            view.findViewById(R.id.tv_sort_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (move(items, position, -1)) {
                        notifyDataSetChanged();
                    }
                }
            });
            view.findViewById(R.id.tv_sort_down).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (move(items, position, 1)) {
                        notifyDataSetChanged();
                    }
                }
            });
            return view;
        }
    }
}
