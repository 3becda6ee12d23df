/*
 * Shows a full-screen dropdown of message filters (all, notice, letter, approval, unread) and
 * marks the current one with a check icon. Each show call builds a new PopupWindow, registers it
 * with PopupManager, and sets the shown flag; row clicks report to TitleMenuListener and then
 * close the menu. Closing goes through dismiss() or the window's own dismiss listener, and the
 * shared shown flag makes sure only one of the two calls onDismissClick for each close.
 */
package app.notice.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

import app.base.popup.PopupManager;

public class TitlePopupMenu {

    /**
     * Values passed to show to choose which row gets its check icon.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_LETTER = 2;
    public static final int TYPE_APPROVAL = 3;
    public static final int TYPE_UNREAD = 4;
    public TitleMenuListener listener;
    public PopupWindow popupWindow;
    public final Context context;
    public final View anchorView;
    /**
     * True from the end of show until the menu closes; the dismiss listener checks it so the close
     * is reported only once.
     */
    public boolean shown = false;

    public TitlePopupMenu(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Inflates a fresh view and window on every call and replaces popupWindow, so the dismiss
     * listeners of older windows stop reporting.
     */
    public void show(int type) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.layout_notice_title_pop, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout mAll = (RelativeLayout) popupView.findViewById(R.id.tvAll);
        RelativeLayout mNotice = (RelativeLayout) popupView.findViewById(R.id.tvNotice);
        RelativeLayout mLetter = (RelativeLayout) popupView.findViewById(R.id.tvLetter);
        RelativeLayout mApproval = (RelativeLayout) popupView.findViewById(R.id.tvApproval);
        RelativeLayout mUnread = (RelativeLayout) popupView.findViewById(R.id.tvUnread);

        // Each row fires its own callback first and then dismiss(), so onDismissClick always
        // follows the row's callback.
        mAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onAllTabClick();
                }
                dismiss();
            }
        });
        // The notice row reports onAllClick, while the all row above reports onAllTabClick.
        mNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onAllClick();
                }
                dismiss();
            }
        });
        mLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onLetterClick();
                }
                dismiss();
            }
        });
        mApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onApprovalClick();
                }
                dismiss();
            }
        });
        mUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onUnreadClick();
                }
                dismiss();
            }
        });
        // A tap on the backdrop closes the menu without any row callback, only onDismissClick.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView iv_all = (ImageView) popupView.findViewById(R.id.iv_All);
        ImageView iv_Notice = (ImageView) popupView.findViewById(R.id.iv_Notice);
        ImageView iv_Letter = (ImageView) popupView.findViewById(R.id.iv_Letter);
        ImageView iv_Approval = (ImageView) popupView.findViewById(R.id.iv_Approval);
        ImageView iv_Unread = (ImageView) popupView.findViewById(R.id.iv_Unread);
        // Example: show(TYPE_LETTER), i.e. 2, leaves only iv_Letter visible; a type outside 0 to 4
        // leaves every icon as the layout inflated it.
        if (type == TYPE_ALL) {
            iv_all.setVisibility(View.VISIBLE);
            iv_Notice.setVisibility(View.INVISIBLE);
            iv_Letter.setVisibility(View.INVISIBLE);
            iv_Approval.setVisibility(View.INVISIBLE);
            iv_Unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_NOTICE) {
            iv_all.setVisibility(View.INVISIBLE);
            iv_Notice.setVisibility(View.VISIBLE);
            iv_Letter.setVisibility(View.INVISIBLE);
            iv_Approval.setVisibility(View.INVISIBLE);
            iv_Unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_LETTER) {
            iv_all.setVisibility(View.INVISIBLE);
            iv_Notice.setVisibility(View.INVISIBLE);
            iv_Letter.setVisibility(View.VISIBLE);
            iv_Approval.setVisibility(View.INVISIBLE);
            iv_Unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_APPROVAL) {
            iv_all.setVisibility(View.INVISIBLE);
            iv_Notice.setVisibility(View.INVISIBLE);
            iv_Letter.setVisibility(View.INVISIBLE);
            iv_Approval.setVisibility(View.VISIBLE);
            iv_Unread.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_UNREAD) {
            iv_all.setVisibility(View.INVISIBLE);
            iv_Notice.setVisibility(View.INVISIBLE);
            iv_Letter.setVisibility(View.INVISIBLE);
            iv_Approval.setVisibility(View.INVISIBLE);
            iv_Unread.setVisibility(View.VISIBLE);
        }
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touch and focus so outside touches
        // and the back key can close the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // Captured so the listener can tell whether the window closing is still the current
        // popupWindow.
        final PopupWindow window = popupWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reached when the system closes the window, for example on an outside touch or
                // back press; dismiss() clears shown first, so a close it starts fails this check
                // and onDismissClick is not sent twice.
                if (shown && window == popupWindow) {
                    shown = false;
                    if (null != listener) {
                        listener.onDismissClick();
                    }
                }
            }
        });
        popupWindow.showAtLocation(anchorView,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        //登记到弹窗管理器
        PopupManager.getInstance().addPopup(popupWindow);

        // Set only after the window is shown and registered.
        shown = true;
    }

    /**
     * Does nothing before the first show; otherwise clears shown before closing so the window's
     * dismiss listener stays quiet, then reports onDismissClick itself.
     */
    public void dismiss() {
        if (popupWindow != null) {
            shown = false;
            popupWindow.dismiss();
            if (null != listener) {
                listener.onDismissClick();
            }
        }
    }


    public interface TitleMenuListener {
        void onAllClick();

        void onUnreadClick();

        void onAllTabClick();

        void onApprovalClick();

        void onDismissClick();

        void onLetterClick();
    }

    public void setListener(TitleMenuListener listener) {
        this.listener = listener;
    }
}
