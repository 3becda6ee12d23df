/*
 * Dialog that shows its items as a single-choice list and remembers the picked one. setItems and
 * setSelectedItem must come before the dialog is first shown, as onCreate reads them once to build
 * the names and the checked row. A tap and handleResult both go through select(), which stores the
 * item and then calls the listener.
 */
package app.main.mobile.group.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a course group's classes; tapping one hands it to the listener. A screen opened for a
 * pick returns its choice under "selectedItem", which handleResult passes on the same way.
 */
public class ClassPickerPopup<T> extends Dialog {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item);
    }

    /** Class id "-1": the course itself, no class chosen. */
    public static CourseGroupClassItem getDefaultItem(String courseId, int role) {
        CourseGroupClassItem item = new CourseGroupClassItem();
        item.setClassId("-1");
        item.setCourseId(courseId);
        item.setRule(role);
        return item;
    }

    private final List<T> items = new ArrayList<>();
    private T selectedItem;
    private int requestCode;
    private OnItemSelectedListener<T> listener;

    public ClassPickerPopup(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(getContext());
        List<String> names = new ArrayList<>();
        for (T item : items) {
            // CourseGroupClassItem rows show their name; any other item shows
            // String.valueOf(item), so a null shows as "null".
            names.add(item instanceof CourseGroupClassItem ? ((CourseGroupClassItem) item).getName() : String.valueOf(item));
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf compares with equals; a selection not in the list leaves no row checked.
        int selected = items.indexOf(selectedItem);
        if (selected >= 0) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly because names was built from items in the same
                // order.
                select(items.get(position));
            }
        });
        setContentView(listView);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void setItems(List<T> items) {
        // The list is copied, so later changes by the caller do not reach the dialog; null leaves
        // it empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setSelectedItem(T item) {
        this.selectedItem = item;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @SuppressWarnings("unchecked")
    public void handleResult(Intent data) {
        if (data != null && data.getExtras() != null) {
            // Without extras or without this key, nothing is selected and the listener is not
            // called.
            Object item = data.getExtras().get("selectedItem");
            if (item != null) {
                // The cast is unchecked because of erasure; the value goes on to select() as it
                // came from the extras.
                select((T) item);
            }
        }
    }

    private void select(T item) {
        selectedItem = item;
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }
}
