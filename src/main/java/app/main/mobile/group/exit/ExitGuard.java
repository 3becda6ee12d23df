package app.main.mobile.group.exit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elnoren.mobile.R;

/**
 * Asks before a screen is left. show() puts up a dialog with the screen's remark and the choices;
 * the listener gets the choice. With nothing to remark the exit is allowed at once (onPrimary), so
 * a screen is never stuck. One guard is shared; reset() drops the dialog and listener when the
 * screen goes away.
 */
public class ExitGuard {

    public interface ExitListener {
        /** Leave. */
        void onPrimary();

        /** Leave and don't ask again for this page. */
        void onSecondary();

        /** A third, screen specific choice (leave as well). */
        void onTertiary();

        /** Stay on the page. */
        void onCancel();
    }

    private static ExitGuard instance;

    private ExitListener listener;
    private AlertDialog dialog;
    private int type;

    public static synchronized ExitGuard getInstance() {
        if (instance == null) {
            instance = new ExitGuard();
        }
        return instance;
    }

    ExitGuard() {
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    public ExitListener getListener() {
        return listener;
    }

    public int getType() {
        return type;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * @param type          the kind of screen asking (4: a course chapter)
     * @param remark        what the user should know before leaving; empty lets them leave at once
     * @param allowNoRemind offer "leave, don't ask again"
     * @param cancelable    the dialog may be dismissed (counts as stay)
     */
    public void show(Activity activity, int type, String remark, boolean allowNoRemind, boolean cancelable) {
        this.type = type;
        if (TextUtils.isEmpty(remark) || activity == null || activity.isFinishing()) {
            dispatch(0);
            return;
        }
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_guard_message)
                .setMessage(remark)
                .setPositiveButton(R.string.exit_guard_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dispatch(0);
                    }
                })
                .setNegativeButton(R.string.exit_guard_stay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        dispatch(3);
                    }
                })
                .setCancelable(cancelable);
        if (allowNoRemind) {
            builder.setNeutralButton(R.string.exit_guard_no_remind, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    dispatch(1);
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                dispatch(3);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /** 0 primary, 1 secondary, 2 tertiary, 3 cancel. */
    void dispatch(int choice) {
        dialog = null;
        ExitListener l = listener;
        if (l == null) {
            return;
        }
        switch (choice) {
            case 0:
                l.onPrimary();
                break;
            case 1:
                l.onSecondary();
                break;
            case 2:
                l.onTertiary();
                break;
            default:
                l.onCancel();
                break;
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Drops the dialog and the listener (the screen is going away). */
    public void reset() {
        dismiss();
        listener = null;
        type = 0;
    }
}
