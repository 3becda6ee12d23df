package app.base.reader.bookpage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.reader.model.ReaderState;

/**
 * The reader's progress slider: one step per page of the book, starting at the book's first page
 * number (the reader state's line count); the page count is the state's font size field (pageNum).
 * Dragging reports the index, letting go reports it as completed; the button opens the page-number
 * dialog.
 */
public class ProgressJumpDialog extends Dialog {

    public interface ProgressCallback {
        void onPageProgress(int pageIndex, boolean seekCompleted);

        void openPageJumpDialog();
    }

    private final SeekBar seekBar;
    private ProgressCallback listener;

    public ProgressJumpDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && listener != null) {
                    listener.onPageProgress(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onPageProgress(bar.getProgress(), true);
                }
            }
        });
        Button jump = new Button(context);
        jump.setText("跳页");
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openPageJumpDialog();
                }
            }
        });
        root.addView(seekBar);
        root.addView(jump);
        setContentView(root);
    }

    public void setReaderState(ReaderState state) {
        if (state == null) {
            return;
        }
        int first = state.getLineCount();
        seekBar.setMax(Math.max(0, state.getFontSize() - first));
        seekBar.setProgress(Math.max(0, state.getCurrentPage() - first));
    }

    public void setListener(ProgressCallback listener) {
        this.listener = listener;
    }
}
