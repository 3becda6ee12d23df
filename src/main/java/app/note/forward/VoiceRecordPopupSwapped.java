/*
 * Builds the same full-screen option popup as the video variant but keeps the layout's own labels.
 * Its listener interface declares the two callbacks in the opposite order, which does not change
 * how they are called.
 */
package app.note.forward;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.util.ViewFinder;

public class VoiceRecordPopupSwapped {
    Context context;
    private VoiceRecordListener listener;
    private View view;

    public interface VoiceRecordListener {
        void onFileClick();
        void onRecordClick();
    }

    public PopupWindow createPopup(Context context) {
        this.context = context;

        View v = LayoutInflater.from(context).inflate(R.layout.show_voice_popwindow_view, null);
        view = v.findViewById(com.elnoren.scan.R.id.container);

        // The record view calls onRecordClick and the file view calls onFileClick; neither closes
        // the window.
        TextView tvRecord = (TextView) ViewFinder.find(view, R.id.tvRecordVoice);
        TextView tvSelect = (TextView) ViewFinder.find(view, R.id.tvVoiceFile);
        TextView tvCancel = (TextView) ViewFinder.find(view, R.id.tvCancel);

        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecordClick();
                }
            }
        });
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFileClick();
                }
            }
        });

        // Cancel is the only control that dismisses the window. The window is created first so the
        // cancel listener can refer to it.
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The whole inflated layout is set as content, not only the container the views were found
        // in.
        popupWindow.setContentView(v);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Empty hook that runs once per createPopup, before the window is returned unshown.
        // Override it to act at that point.
        onShown();
        return popupWindow;
    }

    public void setListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    public void onShown() {}

}
