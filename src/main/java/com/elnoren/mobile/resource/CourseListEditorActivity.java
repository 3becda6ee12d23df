package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.misavio.common.model.Clazz;
import com.elnoren.misavio.common.model.Course;
import com.elnoren.mobile.R;
import com.fanzhou.loader.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.course.list.MyCourseManager;
import app.course.list.ResourceUtils;
import app.lifecycle.BaseActivity;
import app.widget.ToastUtils2;

/**
 * Edits the course list. Extra "operation" 1: moves the resources of the manager's
 * {@link MyCourseManager.ResourceProvider} into a folder picked here (the root or one of its
 * folders). Operation 0 (batch edit): the courses of the folder "folderKey" are listed for
 * choosing, and the chosen ones are removed from the list.
 */
public class CourseListEditorActivity extends BaseActivity {

    private static final String FOLDER_CATAID = "100000017";

    private final List<Resource> items = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ListView listView;
    private int operation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_search);
        findViewById(R.id.et_knowledge_keyword).setVisibility(View.GONE);
        operation = getIntent().getIntExtra("operation", 0);
        listView = findViewById(R.id.lv_knowledge_result);
        TextView action = findViewById(R.id.tv_knowledge_cancel);
        MyCourseManager manager = MyCourseManager.getInstance();
        if (operation == 1) {
            MyCourseManager.ResourceProvider provider = manager.getProvider();
            if (provider == null || provider.getRootFolder() == null) {
                finish();
                return;
            }
            listFolders(provider.getRootFolder());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    moveTo(items.get(position));
                }
            });
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            listCourses(findFolder(manager.getRootFolder3(), getIntent().getStringExtra("folderKey")));
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            action.setText(R.string.course_list_remove);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeChosen();
                }
            });
        }
        int layout = operation == 1 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice;
        listView.setAdapter(new ArrayAdapter<>(this, layout, names));
    }

    private static Resource findFolder(Resource root, String key) {
        if (root == null || key == null || Objects.equals(key, root.getKey())) {
            return root;
        }
        for (Resource item : root.getSubResource()) {
            if (Objects.equals(key, item.getKey())) {
                return item;
            }
        }
        return root;
    }

    /** The root itself, then its folders. */
    private void listFolders(Resource root) {
        items.add(root);
        names.add(getString(R.string.course_list_root_folder));
        for (Resource item : root.getSubResource()) {
            if (Objects.equals(FOLDER_CATAID, item.getCataid())) {
                items.add(item);
                names.add(ResourceUtils.getFolderInfo(item).getFolderName());
            }
        }
    }

    private void listCourses(Resource folder) {
        if (folder == null) {
            return;
        }
        for (Resource item : folder.getSubResource()) {
            Object contents = item.getContents();
            if (contents instanceof Course) {
                items.add(item);
                names.add(((Course) contents).name);
            } else if (contents instanceof Clazz && ((Clazz) contents).course != null) {
                items.add(item);
                names.add(((Clazz) contents).course.name);
            }
        }
    }

    private void moveTo(Resource folder) {
        List<Resource> moving = MyCourseManager.getInstance().getProvider().getResources();
        MyCourseManager.getInstance().moveCoursesToFolder(this, folder, moving, new ResultCallback());
    }

    private void removeChosen() {
        List<Resource> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (checked.get(i)) {
                chosen.add(items.get(i));
            }
        }
        if (chosen.isEmpty()) {
            return;
        }
        MyCourseManager.getInstance().removeCourses(this, chosen, new ResultCallback());
    }

    private class ResultCallback implements MyCourseManager.ResourceOperationCallback {
        @Override
        public void onResourceDone(Resource resource) {
        }

        @Override
        public void onResult(Resource resource, Result detail) {
            if (isFinishing()) {
                return;
            }
            if (detail != null && detail.getStatus() == 1) {
                MyCourseManager.getInstance().clearProvider();
                finish();
            } else if (detail != null) {
                ToastUtils2.show(CourseListEditorActivity.this, detail.getMessage());
            }
        }
    }
}
