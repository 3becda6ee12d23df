/*
 * Lets a user edit the percentage weights of the score items for one class of a course and save
 * them. The spinner lists the classes copied from the course's clazzList; picking one sets
 * currentClazz and calls load, which fetches the weights and hands them to showWeights to build
 * one row per item. Each row's text watcher writes straight into its Weight object and refreshes
 * the total, so the weights field always holds the edited values. save refuses unless
 * CourseWeightResponse.total(weights) is exactly 100, then posts them as JSON and reports the
 * outcome in a toast.
 */
package com.elnoren.mobile.misavio.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.misavio.model.CourseBaseResponse;
import com.elnoren.mobile.misavio.model.CourseWeightResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.lifecycle.BaseActivity;
import app.misavio.ServerUrls;
import app.network.ApiClients;
import app.network.Resource2;
import course.api.CourseApi;

/**
 * Score weights of a course's classes: pick a class, edit the weight (percent) of each score item
 * and save. The weights must add up to 100. Extra "course" (with its clazzList).
 */
public class CourseWeightActivity extends BaseActivity {

    private Course course;
    private final List<Clazz> clazzes = new ArrayList<>();
    private final List<CourseWeightResponse.Weight> weights = new ArrayList<>();
    private LinearLayout itemsLayout;
    private TextView totalView;
    private View waitView;
    private Clazz currentClazz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_weight);
        course = getIntent().getParcelableExtra("course");
        // Without a course or its class list the spinner stays empty, no class is ever selected,
        // and load and save return at once.
        if (course != null && course.clazzList != null) {
            clazzes.addAll(course.clazzList);
        }
        itemsLayout = findViewById(R.id.ll_weight_items);
        totalView = findViewById(R.id.tv_weight_total);
        waitView = findViewById(R.id.pb_weight_wait);
        findViewById(R.id.tv_weight_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_weight_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        Spinner spinner = findViewById(R.id.sp_weight_clazz);
        List<String> names = new ArrayList<>();
        for (Clazz c : clazzes) {
            names.add(c.name);
        }
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing another class replaces the shown rows with that class's weights, so
                // unsaved edits of the previous class are dropped.
                currentClazz = clazzes.get(position);
                load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A new CourseApi client is built on each call from the same base url.
     */
    private CourseApi api() {
        return ApiClients.createRequest(ServerUrls.mooc1ApiUrl).create(CourseApi.class);
    }

    private void load() {
        if (course == null || currentClazz == null) {
            return;
        }
        waitView.setVisibility(View.VISIBLE);
        api().getWeights(currentClazz.id, course.id).observe(this, new Observer<Resource2<CourseWeightResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseWeightResponse> r) {
                // Loading states are ignored so the wait view stays up until a final success or
                // failure arrives.
                if (r == null || r.isLoading()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                if (r.isSuccess() && r.data != null) {
                    showWeights(r.data.getData());
                } else {
                    Toast.makeText(CourseWeightActivity.this, R.string.course_weight_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void showWeights(List<CourseWeightResponse.Weight> list) {
        // weights is refilled from the list and the rows are rebuilt from weights, so each
        // EditText stays bound to the same Weight object that save later serializes.
        weights.clear();
        weights.addAll(list);
        itemsLayout.removeAllViews();
        for (final CourseWeightResponse.Weight w : weights) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView name = new TextView(this);
            name.setText(w.getName());
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            EditText value = new EditText(this);
            value.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The initial text is set before the watcher is attached, so filling the field does
            // not trigger a write or a total refresh.
            value.setText(String.valueOf(w.getWeight()));
            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty text counts as 0, and text that does not parse as an int, such as
                        // a number too large for int, also becomes 0 through the catch, so a bad
                        // entry never stops the total from updating.
                        w.setWeight(s.length() == 0 ? 0 : Integer.parseInt(s.toString()));
                    } catch (NumberFormatException e) {
                        w.setWeight(0);
                    }
                    showTotal();
                }
            });
            row.addView(value, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            itemsLayout.addView(row);
        }
        showTotal();
    }

    private void showTotal() {
        totalView.setText(getString(R.string.course_weight_total, CourseWeightResponse.total(weights)));
    }

    private void save() {
        if (course == null || currentClazz == null) {
            return;
        }
        // Only an exact 100 passes: a total of 99 or 101 stops here with a toast and nothing is
        // sent.
        if (CourseWeightResponse.total(weights) != 100) {
            Toast.makeText(this, R.string.course_weight_not_100, Toast.LENGTH_SHORT).show();
            return;
        }
        waitView.setVisibility(View.VISIBLE);
        // The weights list, including every edit made in the rows, goes to the server as one JSON
        // string built by Gson.
        api().setWeights(course.id, currentClazz.id, new Gson().toJson(weights), 1)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> r) {
                        if (r == null || r.isLoading()) {
                            return;
                        }
                        waitView.setVisibility(View.GONE);
                        // The save counts as done when the response has result 1 or a true status;
                        // a failed request or a missing body shows the failure toast instead.
                        boolean ok = r.isSuccess() && r.data != null && (r.data.getResult() == 1 || r.data.isStatus());
                        Toast.makeText(CourseWeightActivity.this, ok ? R.string.course_weight_saved : R.string.course_weight_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
