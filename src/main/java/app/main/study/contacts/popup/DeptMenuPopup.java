/*
 * Builds a wrap-content popup menu of text rows; the screen sets the listener and optional labels,
 * calls createPopup and shows the returned window itself. Rows are ordered first label (if set),
 * create department, add member, third label (if set). Each row carries an action code that its
 * click handler maps to one listener method after dismissing the window. The labels are read when
 * the popup is built, but the listener is read at click time, so it may be set later.
 */
package app.main.study.contacts.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "more" menu of a team's contact list: create a department, pick members; two more entries
 * (first / third slot) are shown when the screen gives them a label with setExtraActions.
 * A tap closes the menu and reports the entry to the DeptMenuListener.
 */
public class DeptMenuPopup {

    public interface DeptMenuListener {
        void onCreateDept();

        void onFirstAction();

        void onPickPerson();

        void onThirdAction();
    }

    public DeptMenuListener listener;
    /**
     * A null label leaves out its row; a later change needs a new createPopup to show.
     */
    public String firstLabel;
    public String thirdLabel;

    public void setListener(DeptMenuListener listener) {
        this.listener = listener;
    }

    public void setExtraActions(String firstLabel, String thirdLabel) {
        this.firstLabel = firstLabel;
        this.thirdLabel = thirdLabel;
    }

    public PopupWindow createPopup(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Transparent so the white content sets the look, while the drawable lets a touch outside
        // close the menu.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        if (firstLabel != null) {
            // Codes do not follow display order: top to bottom the rows carry 1, 0, 2, 3.
            addItem(context, content, window, firstLabel, 1);
        }
        addItem(context, content, window, "新建部门", 0);
        addItem(context, content, window, "添加成员", 2);
        if (thirdLabel != null) {
            addItem(context, content, window, thirdLabel, 3);
        }
        return window;
    }

    private void addItem(Context context, LinearLayout content, final PopupWindow window, String label, final int action) {
        TextView item = new TextView(context);
        item.setText(label);
        item.setTextSize(15);
        item.setTextColor(Color.parseColor("#333333"));
        item.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels: at density 3.0 this gives 36 px top and bottom and 72 px at the sides.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(pad * 2, pad, pad * 2, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the listener is checked, so a tap closes it even when no
                // listener is set.
                window.dismiss();
                if (listener == null) {
                    return;
                }
                switch (action) {
                    case 0:
                        listener.onCreateDept();
                        break;
                    case 1:
                        listener.onFirstAction();
                        break;
                    case 2:
                        listener.onPickPerson();
                        break;
                    // Any code other than 0, 1 and 2 runs onThirdAction; only 3 is passed in.
                    default:
                        listener.onThirdAction();
                        break;
                }
            }
        });
        content.addView(item);
    }
}
