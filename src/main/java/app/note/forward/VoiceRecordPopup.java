/*
 * Builds a full-screen popup with two options and a cancel button, relabels the options for video,
 * and passes option taps to a VoiceRecordListener. Cancel dismisses the window but the options do
 * not, so the listener or caller must dismiss it. The window is returned unshown, and onShown runs
 * once just before that.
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

public class VoiceRecordPopup {
    Context context;
    private VoiceRecordListener listener;
    private View view;

    public interface VoiceRecordListener {
        void onRecordClick();
        void onFileClick();
    }

    public PopupWindow createPopup(Context context) {
        this.context = context;

        View v = LayoutInflater.from(context).inflate(R.layout.show_voice_popwindow_view, null);
        // The option views are looked up inside this container, so the layout must place them
        // under it.
        view = v.findViewById(com.elnoren.scan.R.id.container);

        TextView tvRecord = (TextView) ViewFinder.find(view, R.id.tvRecordVoice);
        tvRecord.setText("录视频");
        TextView tvSelect = (TextView) ViewFinder.find(view, R.id.tvVoiceFile);
        tvSelect.setText("视频文件");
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

        // Created before the cancel listener so that listener can dismiss this window.
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(v);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Empty hook that runs at the end of every createPopup, before the caller shows the
        // window. Subclasses may override it.
        onShown();
        return popupWindow;
    }

    public void setListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    public void onShown() {}

}
