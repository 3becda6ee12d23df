/*
 * Placeholder view for attachment types the client cannot display. It shows a fixed prompt to
 * upgrade, and setMessage lets a caller replace that text.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;

public class AttachmentViewUnsupportedType extends AttachmentView {

    public TextView messageView;

    public AttachmentViewUnsupportedType(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUnsupportedType(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUnsupportedType(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_unsupported_type, this, true);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    public void bindContent() {
        // Overwrites the message with the fixed upgrade prompt on every bind, so text from
        // setMessage lasts only until the next bindContent call.
        messageView.setText("当前版本不支持该类型，\n请升级客户端");
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }
}
