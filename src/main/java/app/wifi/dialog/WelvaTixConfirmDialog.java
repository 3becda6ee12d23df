/*
 * Shows a two-button confirmation dialog with an optional message. Each button reports to a
 * ConfirmListener, onCancel for the cancel view and onConfirm for the confirm view, and then
 * dismisses the dialog. With no listener, the buttons only dismiss it.
 */
package app.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class WelvaTixConfirmDialog extends Dialog implements View.OnClickListener {

    public String message;
    public ConfirmListener listener;

    /**
     * Touching outside also closes the dialog but skips this method, so neither listener method
     * runs in that case.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v.getId() == com.fanzhou.R.id.tv_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_confirm_cancel_dialog);
        initViews();
    }

    public static class Builder {
        public String message;
        public ConfirmListener listener;
        public Context context;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setListener(ConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public WelvaTixConfirmDialog build() {
            return new WelvaTixConfirmDialog(context, this);
        }
    }

    /**
     * Copies the builder's values once; later builder changes do not reach this dialog.
     */
    public WelvaTixConfirmDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.welvatix_dialog_style);
        this.message = builder.message;
        this.listener = builder.listener;
    }

    private void initViews() {
        TextView leftBtn = findViewById(R.id.tv_cancel);
        TextView middleText = findViewById(com.fanzhou.R.id.tv_message);
        TextView rightBtn = findViewById(com.fanzhou.R.id.tv_confirm);
        setCanceledOnTouchOutside(true);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            middleText.setText(message);
        }
    }

    public interface ConfirmListener {

        void onConfirm();

        void onCancel();
    }
}
