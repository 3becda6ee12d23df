/*
 * Shows a one-message hint dialog whose single button either closes it, closes it and finishes the
 * host activity, or runs a caller-supplied confirm listener. The Builder collects the options,
 * build() passes itself to the constructor, which copies every value once, so later Builder
 * changes do not reach an already built dialog. Views are looked up and wired in onCreate, after
 * the layout is set.
 */
package app.wifi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class HintDialog extends Dialog implements View.OnClickListener {

    public String message;
    public boolean quit;
    public boolean showConfirm;
    public View.OnClickListener confirmListener;
    public String confirmText;

    public TextView confirmView;

    public Context hostContext;

    /**
     * When quit is true, context must be an Activity, because onClick casts hostContext to
     * Activity to finish it.
     */
    public HintDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.welvatix_dialog_style);
        hostContext = context;
        message = Builder.getMessage(builder);
        quit = Builder.isQuit(builder);
        showConfirm = Builder.isShowConfirm(builder);
        confirmListener = Builder.getConfirmListener(builder);
        confirmText = Builder.getConfirmText(builder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_add_dialog_hint);
        // findViewById only works once setContentView has run, so binding must stay after it.
        bindViews();
    }


    private void bindViews() {

        confirmView = (TextView) findViewById(R.id.textTv);
        TextView messageView = (TextView) findViewById(R.id.messageTv);
        // onClick ignores every view except confirmView, so tapping the message does nothing.
        messageView.setOnClickListener(this);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // With quit set, back and outside taps cannot dismiss, leaving the button as the only way
        // out.
        setCancelable(!quit);
        setCanceledOnTouchOutside(!quit);

        if (showConfirm) {
            // The external listener replaces this dialog as the button's handler, so onClick never
            // runs for it and the dialog stays open unless that listener dismisses it; the text
            // defaults to R.string.confirm and an empty confirmText keeps that default.
            confirmView.setOnClickListener(confirmListener);
            confirmView.setText(getContext().getResources().getString(R.string.confirm));
            if (!TextUtils.isEmpty(confirmText)) {
                confirmView.setText(confirmText);
            }
        } else {
            confirmView.setOnClickListener(this);
            confirmView.setText(quit ? getContext().getResources().getString(R.string.recorder_quit)
                    : getContext().getResources().getString(R.string.close_hint));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == confirmView) {
            dismiss();
            // dismiss() runs first, then the host activity finishes.
            if (quit) {
                ((Activity) hostContext).finish();
            }
        }
    }

    public static class Builder {
        public Context context;
        public String message;
        public boolean quit;
        public boolean showConfirm;
        public View.OnClickListener confirmListener;
        public String confirmText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setConfirmText(String confirmText){
            this.confirmText = confirmText;
            return this;
        }

        public Builder setShowConfirm(boolean shouldShow) {
            this.showConfirm = shouldShow;
            return this;
        }

        public Builder setQuit(boolean quit) {
            this.quit = quit;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public HintDialog build() {
            return new HintDialog(context, this);
        }

        public static String getMessage(Builder builder) {
            return builder.message;
        }

        public static boolean isQuit(Builder builder) {
            return builder.quit;
        }

        public static boolean isShowConfirm(Builder builder) {
            return builder.showConfirm;
        }

        public static View.OnClickListener getConfirmListener(Builder builder) {
            return builder.confirmListener;
        }

        public static String getConfirmText(Builder builder){
            return builder.confirmText;
        }
    }
}
