/*
 * Shows a punch result dialog: a time or message line, an icon and a hint, whose colour, icon and
 * hint text are chosen by the success flag. The Builder holds the context, message and flag;
 * build() hands itself to the constructor, which copies them once. Tapping either text view
 * dismisses it.
 */
package app.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class PunchSuccessDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public String message;
    public boolean success;

    public PunchSuccessDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.welvatix_dialog_style);
        // Resources are read through the builder's context, not the constructor argument; build()
        // passes the same one, so they differ only when the constructor is called directly.
        this.context = Builder.getContext(builder);
        message = Builder.getMessage(builder);
        success = Builder.isSuccess(builder);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_success_dialog);
        bindViews();
    }

    private void bindViews() {
        TextView hintTextView = (TextView) findViewById(R.id.punch_card_hint_textview);
        TextView iknowTextView = (TextView) findViewById(R.id.iknowTv);

        TextView timeTextView = (TextView) findViewById(R.id.timeTv);
        ImageView punchImageView = (ImageView) findViewById(R.id.punch_card_iv);


        // onClick dismisses on any view, so both taps simply close the dialog.
        iknowTextView.setOnClickListener(this);
        timeTextView.setOnClickListener(this);

        setCanceledOnTouchOutside(true);

        // An empty or null message keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(message)) {
            timeTextView.setText(message);
        }

        // true gives the blue colour, location icon and punch_card_success text; false gives the
        // ffd400 colour, after-work icon and punch_after_work_success text.
        if (success) {
            timeTextView.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
            punchImageView.setImageResource(R.drawable.wifi_punch_success_location_icon);
            hintTextView.setText(context.getResources().getString(R.string.punch_card_success));
        } else {
            timeTextView.setTextColor(context.getResources().getColor(R.color.color_ffd400));
            punchImageView.setImageResource(R.drawable.punch_after_work_icon);
            hintTextView.setText(context.getResources().getString(R.string.punch_after_work_success));
        }

    }

    @Override
    public void onClick(View view) {
            dismiss();
    }

    public static class Builder {
        public Context context;
        public String message;
        public boolean success;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public PunchSuccessDialog build() {
            return new PunchSuccessDialog(context, this);
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static String getMessage(Builder builder) {
            return builder.message;
        }

        public static boolean isSuccess(Builder builder) {
            return builder.success;
        }

    }
}
