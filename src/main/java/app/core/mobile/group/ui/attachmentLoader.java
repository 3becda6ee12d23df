/*
 * Builds the QR page's view in code rather than from a layout file: a vertical column, centered
 * horizontally, with a name label above a square image. Both are filled from the Group parcel in
 * the arguments when one is present.
 */
package app.core.mobile.group.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;

import app.util2.ImageLoader2;

/**
 * The group QR code page's content (GroupQRCodeActivity): the group ("groupInfo" of the arguments)
 * with its name and its invite QR code image (the group's qrcode_img URL).
 */
public class attachmentLoader extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are given in dp and converted with the screen density. At density 2.0 the padding
        // is 48 px and the image is 480 px square.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        content.setPadding(padding, padding, padding, padding);
        TextView nameView = new TextView(context);
        nameView.setTextSize(17);
        content.addView(nameView);
        ImageView qrcodeView = new ImageView(context);
        int size = (int) (240 * density);
        content.addView(qrcodeView, new LinearLayout.LayoutParams(size, size));
        // With no arguments, or no parcel under that key, group is null. The view is then returned
        // with an empty label and no image.
        Group group = getArguments() != null ? (Group) getArguments().getParcelable("groupInfo") : null;
        if (group != null) {
            nameView.setText(group.getName());
            ImageLoader2.load(context, group.getQrcode_img(), qrcodeView);
        }
        return content;
    }
}
