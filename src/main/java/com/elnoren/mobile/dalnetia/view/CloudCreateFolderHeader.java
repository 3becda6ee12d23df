/*
 * Inflates the folder-name and privacy layout into this vertical layout and passes every tap and
 * name edit to one HeaderListener, which decides what happens. The view itself changes only the
 * checked radio button and the add-person link, and only when setPublicChecked is called. The host
 * sets the listener with setOnOptionListener, reads the trimmed name with getEditContent and fills
 * it with setEditContent. Events that come before a listener is set are dropped.
 */
package com.elnoren.mobile.dalnetia.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elnoren.mobile.R;

/**
 * The head of the create/rename folder screen of the cloud disk: the folder name (with a clear
 * button) and, for new folders, whether it is private or shared (and with whom).
 */
public class CloudCreateFolderHeader extends LinearLayout {

    public interface HeaderListener {
        void onShareChecked();

        void onPrivateChecked();

        void onClearClicked();

        void onAddPersonClicked();

        /** The folder name was edited. */
        void onTextChanged();
    }

    private final EditText nameEdit;
    private final View publicLayout;
    private final RadioButton privateButton;
    private final RadioButton shareButton;
    /**
     * Null until setOnOptionListener is called; every handler below checks it, so taps before then
     * do nothing.
     */
    private HeaderListener listener;

    public CloudCreateFolderHeader(Context context) {
        this(context, null);
    }

    public CloudCreateFolderHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is attached to this view (third argument true), so the findViewById calls
        // below search inside it.
        LayoutInflater.from(context).inflate(R.layout.view_cloud_create_folder_header, this, true);
        nameEdit = findViewById(R.id.et_folder_name);
        publicLayout = findViewById(R.id.ll_public);
        privateButton = findViewById(R.id.rb_private);
        shareButton = findViewById(R.id.rb_share);
        privateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrivateChecked();
                }
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareChecked();
                }
            }
        });
        findViewById(R.id.iv_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClearClicked();
                }
            }
        });
        findViewById(R.id.tv_add_person).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddPersonClicked();
                }
            }
        });
        // Only afterTextChanged reports, once per edit; setText in setEditContent also fires it,
        // so the listener hears programmatic fills as well as typing.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChanged();
                }
            }
        });
    }

    public void setOnOptionListener(HeaderListener listener) {
        this.listener = listener;
    }

    public String getEditContent() {
        // Leading and trailing spaces are dropped: "  Notes " gives "Notes", and a name made only
        // of spaces gives an empty string.
        return nameEdit.getText().toString().trim();
    }

    public void setEditContent(String content) {
        nameEdit.setText(content);
        // Puts the cursor after the last character, so typing continues at the end of the filled
        // name.
        nameEdit.setSelection(nameEdit.length());
    }

    public void setEditHint(String hint) {
        nameEdit.setHint(hint);
    }

    /** Checks the radio button with the given id (R.id.rb_private or R.id.rb_share). */
    public void setPublicChecked(int id) {
        // Any id other than the two buttons unchecks both buttons and hides the add-person link.
        privateButton.setChecked(id == R.id.rb_private);
        shareButton.setChecked(id == R.id.rb_share);
        // The add-person link shows only while sharing is chosen.
        findViewById(R.id.tv_add_person).setVisibility(id == R.id.rb_share ? VISIBLE : GONE);
    }

    public void setPublicVisibility(int visibility) {
        publicLayout.setVisibility(visibility);
    }
}
