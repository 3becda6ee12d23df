/*
 * Shows the app's hint, confirm, rules and punch-result dialogs through one process-wide instance,
 * and remembers each dialog it shows so they can all be closed together. Each show method builds
 * its dialog with a builder, calls show, then appends it to the shared list. dismissAll closes the
 * dialogs still on screen and empties the list. A dialog the user closes stays in the list until
 * the next dismissAll.
 */
package app.welvatix;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.wifi.apiresponse.AttendanceRulesBean;

import app.wifi.dialog.AttendanceGroupDialog;
import app.wifi.dialog.HintDialog;
import app.wifi.dialog.PunchSuccessDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
  /**
   * The nested holder creates INSTANCE when the holder class is first initialised, which happens
   * on the first getInstance call.
   */
  public static final class SingletonHolder {
      public static final DialogManager INSTANCE = new DialogManager();

      public static DialogManager getInstance() {
          return INSTANCE;
      }
  }

  public static DialogManager getInstance() {
      return SingletonHolder.getInstance();
  }

    /**
     * Every dialog shown since the last dismissAll, in show order. Nothing removes entries except
     * dismissAll.
     */
    public final List<Dialog> dialogs = new ArrayList<>();

    private DialogManager() {
    }

    public void showRulesDialog(Context context, AttendanceRulesBean bean) {
        Dialog dialog = new AttendanceGroupDialog.Builder(context).withRules(bean).build();
        dialog.show();
        dialogs.add(dialog);
    }

    public void showMessageDialog(Context context, String message) {
        Dialog dialog = new HintDialog.Builder(context)
                .setMessage(message)
                .build();
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * The confirm button takes its label from the go_to_collect string resource, and
     * actionListener runs when it is pressed.
     */
    public void showCollectDialog(Context context, String message, View.OnClickListener actionListener) {
        Dialog dialog = new HintDialog.Builder(context)
                .setMessage(message)
                .setShowConfirm(true)
                .setConfirmText(context.getResources().getString(R.string.go_to_collect))
                .setConfirmListener(actionListener)
                .build();
        dialog.show();
        dialogs.add(dialog);
    }

    public void showConfirmDialog(Context context, String message, View.OnClickListener
            actionListener) {
        Dialog dialog = new HintDialog.Builder(context)
                .setMessage(message)
                .setShowConfirm(true)
                .setConfirmListener(actionListener)
                .build();
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * Only a punchType of exactly 1 passes true to setSuccess. hourIndex is turned into the
     * message text by TimeUtils.formatTime.
     */
    public void showTimeDialog(Context context, int punchType, long hourIndex) {
        Dialog dialog = new PunchSuccessDialog.Builder(context).setMessage(TimeUtils.formatTime(hourIndex)).setSuccess(punchType == 1).build();
        dialog.show();
        dialogs.add(dialog);
    }

    public void showTipDialog(Context context, String message) {
        Dialog dialog = new HintDialog.Builder(context).setMessage(message).setQuit(true).build();
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * Null entries and dialogs no longer showing are skipped. The list is cleared only after the
     * loop ends, so it is never changed while being iterated.
     */
    public void dismissAll() {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }


}
