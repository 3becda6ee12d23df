/*
 * Shows a resource-folder attachment (type 37) as one row with a folder icon, the folder name and
 * a remove button. The folder's name, share type and id are parsed from a JSON string in the
 * attachment. They are copied into a fresh `AttNoteBook` that is used only to fill the row.
 * Tapping the row forwards the attachment to the callback.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttNoteBook;

import app.attachment.AttachmentServices;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentViewBuildSubjectFolder extends AttachmentView {

    public ImageView ivIcon;
    public View rowContainer;
    public TextView nameView;
    public ViewGroup contentContainer;
    public ImageView removeButton;
    public Context context;

    public AttachmentViewBuildSubjectFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view on inflate is what lets the `findViewById` calls below find the
        // row's children.
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_folder, this, true);
        this.context = context;
        ivIcon = findViewById(R.id.ivIcon);
        rowContainer = findViewById(R.id.rlcontainer);
        nameView = findViewById(R.id.tvName);
        removeButton = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    public View getRlcontainer() {
        return rowContainer;
    }

    @Override
    public void bindContent() {
        // All three must hold: an attachment, type 37 and a folder payload. When the check fails,
        // nothing is changed, so the views keep whatever an earlier bind put in them.
        if (attachment != null && attachment.getAttachmentType() == 37 && attachment.getAtt_createSpecialResFile() != null) {
            setResourceFolderData(attachment.getAtt_createSpecialResFile());
            initRemoveButton();
        }
    }

    private void initRemoveButton() {
        // Status 1 shows the button and wires it to the listeners. Any other status hides it and
        // clears its listener.
        if (status == 0x1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyListeners();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }
        applyRightMargin(removeButton, contentContainer);
    }


    private void setResourceFolderData(AttBuildSubjectFolder attFolder) {
        AttNoteBook attNoteBook = new AttNoteBook();
        // The -1 stays only if parsing fails before shareType is read. In that case the name and
        // id are also left unset. With valid JSON, optString gives "" for a missing key and optInt
        // gives 0.
        attNoteBook.setOpenedState(-1);
        try {
            JSONObject json = new JSONObject(attFolder.getContent());
            attNoteBook.setName(json.optString("folderName"));
            attNoteBook.setOpenedState(json.optInt("shareType"));
            attNoteBook.setCid(json.optString("cfid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResourceNoteBook(attNoteBook);
        // There is no click throttle here, unlike the book view. Each tap goes straight to the
        // callback.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });
    }

    private void setResourceNoteBook(AttNoteBook attNoteBook) {
        AttachmentServices.getManager().bindAttachmentText(nameView, attNoteBook.getName());
        // The icon is always the public-folder drawable. The share type does not change it; only
        // `isShowIcon` decides whether it shows at all.
        int icon = R.drawable.lib_attachment_icon_public_folder;
        if (!attNoteBook.isShowIcon()) {
            ivIcon.setVisibility(GONE);
        } else {
            ivIcon.setVisibility(VISIBLE);
            ivIcon.setImageResource(icon);
        }
    }

}
