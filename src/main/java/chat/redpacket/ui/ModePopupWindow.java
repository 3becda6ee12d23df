/*
 * Shows the three input modes as a full-width column of centered rows. The row whose index equals
 * current gets the highlight color. A tap reports that row's index, which is the mode number, to
 * the listener and then closes the popup. A current outside 0 to 2 leaves every row in the normal
 * color.
 */
package chat.redpacket.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The voice input modes to choose from: 0 voice and text, 1 voice only, 2 text only; the current one is marked.
 */
public class ModePopupWindow extends PopupWindow {

    public interface ModeSelectListener {
        void onModeSelected(int select);
    }

    private static final String[] MODES = {"语音和文字", "只发语音", "只发文字"};
    private ModeSelectListener listener;

    public ModePopupWindow(Context context, int current) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < MODES.length; i++) {
            // Copy of the loop index for the click lambda, which needs an effectively final value;
            // row 1 reports mode 1.
            final int mode = i;
            TextView item = new TextView(context);
            item.setText(MODES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(i == current ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
            item.setOnClickListener(v -> {
                // With no listener set, a tap only closes the popup.
                if (listener != null) {
                    listener.onModeSelected(mode);
                }
                dismiss();
            });
            list.addView(item);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so a tap outside the list or the back key dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setModeSelectListener(ModeSelectListener listener) {
        this.listener = listener;
    }
}
