/*
 * Shows the recording controls for the editor's voice input: recognize, mark and end buttons whose
 * clicks go to a VoiceRecordCallback. The fragment itself is the click listener and tells the
 * buttons apart by comparing views by identity; with no callback set, clicks are ignored.
 * updateRecognizeState switches the recognize icon between its start and end images.
 */
package app.note.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.libhtmleditor.R;

import app.util2.ImageLoader2;
import app.base.BaseFragment;

public class VoiceRecordFragment extends BaseFragment implements View.OnClickListener {
    public View recordingLayout;
    public ImageView recognizeView;
    public ImageView markView;
    public ImageView endView;
    public VoiceRecordCallback callback;

    /**
     * Receives exactly one call per button tap, chosen by which button was pressed.
     */
    public interface VoiceRecordCallback {
        void onRecognizeClicked();

        void onMarkClicked();

        void onEndClicked();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fra_editor_record_voice, null);
        initView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run on the inflated layout before any click or updateRecognizeState call, since both
     * read the views set here.
     */
    private void initView(View v) {
        this.recordingLayout = v.findViewById(R.id.rl_recording);
        this.recognizeView = (ImageView) v.findViewById(R.id.iv_recognize);
        this.markView = (ImageView) v.findViewById(R.id.iv_recording_mark);
        this.endView = (ImageView) v.findViewById(R.id.iv_recording_end);
        recognizeView.setOnClickListener(this);
        markView.setOnClickListener(this);
        endView.setOnClickListener(this);
    }

    public void setCallback(VoiceRecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only the three views stored in initView trigger a
        // callback.
        if (v == recognizeView) {
            if (callback != null) {
                callback.onRecognizeClicked();
            }
        } else if (v == markView) {
            if (callback != null) {
                callback.onMarkClicked();
            }
        } else if (v == endView) {
            if (callback != null) {
                callback.onEndClicked();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateRecognizeState(boolean isOpened) {
        // Skipped when the fragment is not added or ImageLoader2.isFinishing returns true for its
        // context. Passing true shows the end icon and false the start icon.
        if (isAdded() && !ImageLoader2.isFinishing(getContext())) {
            if (isOpened) {
                recognizeView.setImageResource(R.drawable.icon_recognize_end);
            } else {
                recognizeView.setImageResource(R.drawable.icon_recognize_start);
            }
        }
    }
}
