/*
 * Full-screen, focusable popup that offers Word export, PDF export or cancel. The constructor
 * inflates the layout and wires the three text views to this object. Each tap closes the popup
 * first, then reports a Word or PDF choice to the ExportListener set through setExportListener.
 * Cancel only closes it.
 */
package app.share.ui.export;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class ExportPopup extends PopupWindow implements View.OnClickListener {

    public TextView wordView;
    public TextView pdfView;
    public TextView cancelView;
    public ExportListener listener;

    public ExportPopup(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View contentView = layoutInflater.inflate(R.layout.layout_forward_export_popup, null);
        // Views must be found and wired before the layout becomes the content view.
        initViews(contentView);

        setContentView(contentView);

        // Matching the parent in both directions makes the inflated layout cover the whole screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 获取焦点 ，点击屏幕其它地方弹窗消失
        setFocusable(true);
        // 点击外面消失
        setOutsideTouchable(true);
        // A background drawable, here fully transparent, lets outside touches dismiss the popup;
        // the layout supplies anything visible behind the options.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

    }

    private void initViews(View contentView) {
        wordView = contentView.findViewById(R.id.tv_word);
        pdfView = contentView.findViewById(R.id.tv_pdf);
        cancelView = contentView.findViewById(R.id.tv_cancel);

        wordView.setOnClickListener(this);
        pdfView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissing before the callback means the popup is already closed when the listener runs;
        // with no listener set, Word and PDF behave like cancel.
        if (view.equals(wordView)) {
            dismiss();
            if (listener != null) {
                listener.onWordClick();
            }
        } else if (view.equals(pdfView)) {
            dismiss();
            if(listener != null) {
                listener.onPdfClick();
            }
        } else if (view.equals(cancelView)) {
            dismiss();
        }
    }

    public void setExportListener(ExportListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen export format after the popup has closed.
     */
    public interface ExportListener {
        void onWordClick();

        void onPdfClick();
    }
}
