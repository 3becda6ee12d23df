/*
 * Shows the three priorities in a single-choice dialog with the current one checked, then stores
 * the picked value and reports it to the listener before closing.
 */
package app.schedule2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Chooses the priority of a to-do item: high (2), medium (1) or low (0).
 */
public class PriorityDialog {

    public interface TokenResult {
        void onPrioritySelected(int priority);
    }

    private static final String[] NAMES = {"高", "中", "低"};
    /**
     * Parallel to NAMES: row i stands for VALUES[i], so the two arrays must keep the same order
     * and length.
     */
    private static final int[] VALUES = {2, 1, 0};

    private final Context context;
    private TokenResult listener;
    private int priority;
    private AlertDialog dialog;

    public PriorityDialog(Context context) {
        this.context = context;
    }

    public void setListener(TokenResult listener) {
        this.listener = listener;
    }

    /** Marks the current priority in the open dialog. */
    public void setPriority(int priority) {
        this.priority = priority;
        // Before show() there is no dialog, so only the field changes, and show() then checks that
        // row.
        if (dialog != null) {
            dialog.getListView().setItemChecked(indexOf(priority), true);
        }
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).setSingleChoiceItems(NAMES, indexOf(priority), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                priority = VALUES[which];
                if (listener != null) {
                    listener.onPrioritySelected(priority);
                }
                d.dismiss();
            }
        }).show();
    }

    private static int indexOf(int priority) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i] == priority) {
                return i;
            }
        }
        // A value outside VALUES, such as 5, falls back to the last row, low.
        return VALUES.length - 1;
    }
}
