package com.elnoren.misavio.aphone.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Course;
import com.elnoren.misavio.common.model.Knowledge;
import com.elnoren.mobile.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import e.g.u.course.holder.CourseClazzHolder;

/**
 * Searches the chapters of a course by name or number (e.g. "1.2"). The course comes from the
 * sticky {@link CourseClazzHolder} the opener posted. The chosen chapter is returned as the
 * Serializable extra "knowledge".
 */
public class KnowLedgeSearchActivity extends Activity {

    private final List<Knowledge> all = new ArrayList<>();
    private final List<Knowledge> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_search);
        CourseClazzHolder holder = EventBus.getDefault().getStickyEvent(CourseClazzHolder.class);
        Course course = holder == null ? null : holder.getCourse();
        if (course == null && holder != null && holder.getClazz() != null) {
            course = holder.getClazz().course;
        }
        if (course != null && course.chapterList != null) {
            all.addAll(course.chapterList);
        }

        EditText input = findViewById(R.id.et_knowledge_keyword);
        ListView listView = findViewById(R.id.lv_knowledge_result);
        emptyView = findViewById(R.id.tv_knowledge_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(results.get(position));
            }
        });
        findViewById(R.id.tv_knowledge_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    /** Chapters whose name or number contains the keyword (case-insensitive); none for a blank keyword. */
    public static List<Knowledge> match(List<Knowledge> chapters, String keyword) {
        List<Knowledge> found = new ArrayList<>();
        if (chapters == null || keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return found;
        }
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        for (Knowledge k : chapters) {
            if (k == null) {
                continue;
            }
            String name = k.name == null ? "" : k.name.toLowerCase(Locale.ROOT);
            String label = k.label == null ? "" : k.label.toLowerCase(Locale.ROOT);
            if (name.contains(key) || label.contains(key)) {
                found.add(k);
            }
        }
        return found;
    }

    void search(String keyword) {
        results.clear();
        results.addAll(match(all, keyword));
        adapter.clear();
        for (Knowledge k : results) {
            adapter.add(TextUtils.isEmpty(k.label) ? k.name : k.label + " " + k.name);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(results.isEmpty() && !TextUtils.isEmpty(keyword.trim()) ? View.VISIBLE : View.GONE);
    }

    void choose(Knowledge knowledge) {
        Intent data = new Intent();
        data.putExtra("knowledge", knowledge);
        setResult(RESULT_OK, data);
        finish();
    }
}
