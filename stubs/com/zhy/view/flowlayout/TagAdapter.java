// Stand-in for FlowLayout 1.x (com.zhy.view.flowlayout), which no registry serves: only the members the app calls.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Makes the tag views of a TagFlowLayout from a list, and says which start selected. */
public abstract class TagAdapter<T> {
    private final List<T> data;
    private final Set<Integer> selected = new HashSet<>();
    TagFlowLayout layout;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T item);

    public void setSelectedList(Set<Integer> positions) {
        selected.clear();
        if (positions != null) {
            selected.addAll(positions);
        }
        if (layout != null) {
            layout.setAdapter(this);
        }
    }

    Set<Integer> getSelectedList() {
        return selected;
    }
}
