package topic.body;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;

import app.util2.ImageLoader2;

/**
 * Shows a group's name and its invite QR code image (the group's qrcode_img URL); a tap on the
 * dialog closes it.
 */
public class GroupQrcodeDialog extends Dialog {

    private final TextView nameView;
    private final ImageView qrcodeView;

    public GroupQrcodeDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setTextSize(16);
        content.addView(nameView);
        qrcodeView = new ImageView(context);
        int size = (int) (220 * context.getResources().getDisplayMetrics().density);
        content.addView(qrcodeView, new LinearLayout.LayoutParams(size, size));
        content.setOnClickListener(v -> dismiss());
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }

    public void setGroup(Group group) {
        nameView.setText(group.getName());
        ImageLoader2.load(getContext(), group.getQrcode_img(), qrcodeView);
    }
}
