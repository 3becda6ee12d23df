/*
 * Builds a dialog in code from a text field and a save button, and anchors it to the bottom of the
 * screen. Saving trims the text, makes a ScheduleInfo for the current account, reads a time from
 * the text, and hands it to ScheduleManager, which stores it and sets its reminder. The field is
 * then cleared, the keyboard hidden and the dialog closed, and inside ScheduleListActivity the
 * list is reloaded.
 */
package app.schedule2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.elnoren.study.account.AccountManager;

/**
 * Quick entry of a to-do item at the bottom of the list: the text typed becomes a new item (its
 * time taken from the text when it names one), and the list shows it.
 */
public class ScheduleEditDialog extends Dialog {

    /** Told when an item of the list is marked done or not done. */
    public interface OnDoneChangeListener {
        void onDoneChanged(int position, boolean isDone);
    }

    public EditText editText;
    private final Activity activity;
    private OnDoneChangeListener listener;

    public ScheduleEditDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        editText = new EditText(activity);
        editText.setHint("添加待办事项");
        // Width 0 with weight 1 gives the field all the width the button leaves.
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button save = new Button(activity);
        save.setText("完成");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(save);
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            // The dialog sits as a full-width bar at the bottom of the screen.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setListener(OnDoneChangeListener listener) {
        this.listener = listener;
    }

    /** Focuses the field and opens (or closes) the keyboard for it. */
    public void setInputFocus(boolean show, EditText view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            view.requestFocus();
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } else if (imm != null) {
            // Hiding needs the field's window token; focus is left as it is.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void save() {
        String title = editText.getText().toString().trim();
        // An empty entry saves nothing and the dialog stays open.
        if (title.isEmpty()) {
            return;
        }
        ScheduleInfo schedule = new ScheduleInfo();
        schedule.setTitle(title);
        schedule.setContent("");
        schedule.setAccount(AccountManager.getInstance().getAccount().getUid());
        schedule.setCreattime(System.currentTimeMillis());
        try {
            // If parseTime throws, happentime is 0, which the list shows as no time.
            schedule.setHappentime(ScheduleTimeUtils.parseTime(title));
        } catch (Exception e) {
            schedule.setHappentime(0);
        }
        ScheduleManager.getInstance(activity).addSchedule(activity, schedule);
        // The field is cleared and the keyboard hidden before dismiss, while the window still
        // holds a token.
        editText.setText("");
        setInputFocus(false, editText);
        dismiss();
        // The list reloads only inside ScheduleListActivity once its fragment exists; in any other
        // host nothing is refreshed.
        if (activity instanceof ScheduleListActivity && ((ScheduleListActivity) activity).fragment != null) {
            ((ScheduleListActivity) activity).fragment.refreshData();
        }
    }
}
