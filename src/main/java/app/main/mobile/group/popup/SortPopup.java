/*
 * Builds a full-width drop-down of sort entries under an anchor view, one text row per added Item
 * in the order they were added. Callers add items and may preset the selected id before calling
 * show, which reads both to colour each row. Tapping a row dismisses the popup, records that
 * item's id as selected, then runs the item's onClick with its row index and id, so the next show
 * highlights the tapped entry.
 */
package app.main.mobile.group.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of sort orders under an anchor; the item whose id is selected shows in its
 * selected colour, and a tap closes the popup and runs the item.
 */
public class SortPopup {

    private final List<Item> items = new ArrayList<>();
    /**
     * -1 matches no row unless an item's id is -1, so before any selection or setSelectedId no row
     * gets its selected colour.
     */
    private int selectedId = -1;

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public Item addItem(Item item) {
        items.add(item);
        return item;
    }

    public void show(Activity activity, View anchor) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 12 dp in pixels: at density 2.0 this gives 24, so rows get 48 px side padding and 24 px
        // top and bottom.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            final int position = i;
            TextView title = new TextView(activity);
            title.setText(item.getTitleRes());
            title.setPadding(padding * 2, padding, padding * 2, padding);
            // The colour is chosen once, when the row is built; a later change to selectedId shows
            // only on the next call to show.
            title.setTextColor(item.id == selectedId ? item.selectedColor : item.normalColor);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // Stored before the callback runs, so a new show, even one started from inside
                    // onClick, highlights this item.
                    selectedId = item.id;
                    item.onClick(position, item.id);
                }
            });
            list.addView(title);
        }
        // A background drawable is set along with outside touchable so that a touch outside the
        // popup closes it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }

    public abstract static class Item {
        /**
         * Stays 0 when setId is never called, so items without an id all match a selected id of 0.
         */
        private int id;
        private int normalColor = Color.DKGRAY;
        private int selectedColor = Color.BLUE;

        public abstract void onClick(int position, int id);

        public abstract int getTitleRes();

        public Item setId(int id) {
            this.id = id;
            return this;
        }

        public Item setNormalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Item setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }
    }
}
