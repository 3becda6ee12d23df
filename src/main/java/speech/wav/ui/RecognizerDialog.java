/*
 * Shows a RecordPanelView in a full-size dialog anchored to the bottom, passes the panel's
 * recording callbacks on to a caller's RecordListener, and tracks whether the soft keyboard is
 * open. The keyboard check runs from a global layout listener attached in onCreate, so it only
 * starts once the dialog has been created. Each time the detected state flips, the listener stores
 * it in mKeyboardVisible through the static helpers and pushes the new value to the panel's cursor
 * state.
 */
package speech.wav.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.libspeechrecognizer.R;
import com.elnoren.libspeechrecognizer.widget.RecordPanelView;

import app.speech.RecordListener;
import app.speech.ScreenUtils;

import java.io.File;

public class RecognizerDialog extends Dialog {

    public RecordPanelView mWavSoundPanelView;

    public RecognizerDialog(Context context) {
        super(context, R.style.record_recognizer_dialog);
        mWavSoundPanelView = new RecordPanelView(context);
        setContentView(mWavSoundPanelView);
    }

    public RecordPanelView getPanelView() {
        return mWavSoundPanelView;
    }

    /**
     * Wraps the listener in a new RecordListener that passes onStart, onSuccess and onFailure
     * through unchanged. Passing null clears the panel's listener instead of wrapping.
     */
    public void setRecognizerListener(final RecordListener listener) {
        if (listener != null) {
            mWavSoundPanelView.setOnRecognizerListener(new RecordListener() {

                @Override
                public void onSuccess(File file, String path, long duration) {
                    listener.onSuccess(file, path, duration);
                }

                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onFailure(Throwable error) {
                    listener.onFailure(error);
                }
            });
        } else {
            mWavSoundPanelView.setOnRecognizerListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Returning true marks the first back key event as handled, so it does not reach the
        // default handling that would cancel the dialog. Events with a repeat count above zero
        // fall through.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });

        View decorView = ((RecognizerDialog.this).getWindow().getDecorView());
        if (decorView == null) return;

        // Compares the visible display frame with the root view height and tells the panel when the state flips.
        ViewTreeObserver.OnGlobalLayoutListener gll = new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect mDecorRect = new Rect();
            // Keyboard threshold of 100 dp, converted to pixels by ScreenUtils.dpToPx. A gap
            // smaller than this is not counted as an open keyboard.
            private final int mThreshold = Math.round(ScreenUtils.dpToPx(getContext(), 100.0F));

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(mDecorRect);
                // Subtracts the visible frame height from the root height, so the result is positive
                // only when the frame is shorter than the root.
                boolean visible = decorView.getRootView().getHeight() - mDecorRect.height() > mThreshold;
                // Only a flip triggers work. For example, with a 300 px threshold, a root height
                // of 1920 and a frame of 1100 give a gap of 820, so visible becomes true once, and
                // later layouts with the same gap return here.
                if (visible == isKeyboardVisible(RecognizerDialog.this)) return;
                setKeyboardVisible(RecognizerDialog.this, visible);
                getPanelOf(RecognizerDialog.this).setCursorState(visible);
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(gll);
    }

    public static RecordPanelView getPanelOf(RecognizerDialog dialog) {
        return dialog.mWavSoundPanelView;
    }

    /**
     * Last keyboard state seen by the layout listener. It starts false, so layouts with the
     * keyboard closed change nothing.
     */
    public boolean mKeyboardVisible;

    public static boolean isKeyboardVisible(RecognizerDialog dialog) {
        return dialog.mKeyboardVisible;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setKeyboardVisible(RecognizerDialog dialog, boolean visible) {
        return dialog.mKeyboardVisible = visible;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {

        // On a dialog that is not showing, this returns without calling super.dismiss.
        if (!isShowing()) return;
        super.dismiss();
    }
}
