/*
 * Renders two kinds of attachment in one folder layout: type 10 notebooks, and type 11 resource
 * folders. A resource folder's JSON content is parsed into a temporary AttNoteBook. Both paths set
 * the name through the AttachmentServices manager and choose a folder icon from the opened state,
 * but the two paths map the states differently. A null attachment returns without changes. Any
 * other type fills nothing, yet still gets the margin and tap handler. Taps are dropped while
 * CommonUtils2.isDefaultClickThrottled reports true.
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
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttResource;

import app.attachment.AttachmentServices;
import app.util2.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的笔记本
 */

public class AttachmentViewNoteBook extends AttachmentView {
    public Context context;
    public ImageView icon;
    public ViewGroup rlContainer;
    public TextView name;
    public ImageView removeButton;
    public ViewGroup container;

    public AttachmentViewNoteBook(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNoteBook(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewNoteBook(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.lib_attachment_view_folder, this, true);
        this.context = context;
        icon = findViewById(R.id.ivIcon);
        rlContainer = findViewById(R.id.rlcontainer);
        name = findViewById(R.id.tvName);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.rlContentContainer);
    }

    /**
     * Lets callers reach the root container found in the constructor.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    private void updateRemoveButton() {
        if (this.status == 1) {
            this.removeButton.setVisibility(View.VISIBLE);
            this.removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyListeners();
                }
            });
        } else {
            this.removeButton.setVisibility(View.GONE);
            this.removeButton.setOnClickListener(null);
        }
    }

    /**
     * States 1, 2 and 3 choose public_folder2. State 0 and any other value keep public_folder. The
     * icon is shown only when isShowIcon is true.
     */
    private void setNoteBook(AttNoteBook attNoteBook) {
        AttachmentServices.getManager().bindAttachmentText(name, attNoteBook.getName());
        int colorID = R.drawable.lib_attachment_icon_public_folder;
        if (attNoteBook.getOpenedState() == 0) {
            colorID = R.drawable.lib_attachment_icon_public_folder;
        } else if (attNoteBook.getOpenedState() == 1) {
            colorID = R.drawable.lib_attachment_icon_public_folder2;
        } else if (attNoteBook.getOpenedState() == 2) {
            colorID = R.drawable.lib_attachment_icon_public_folder2;
        } else if (attNoteBook.getOpenedState() == 3) {
            colorID = R.drawable.lib_attachment_icon_public_folder2;
        } else {
            attNoteBook.getOpenedState();
        }
        if (!attNoteBook.isShowIcon()) {
            this.icon.setVisibility(GONE);
        } else {
            this.icon.setVisibility(VISIBLE);
            this.icon.setImageResource(colorID);
        }

    }

    /**
     * setTop(0) changes the attachment's own notebook object before it is displayed.
     */
    private void setNoteBookData(AttNoteBook n) {
        n.setTop(0);
        setNoteBook(n);
    }

    private void setResourceFolderData(AttResource attResource) {
        AttNoteBook f = new AttNoteBook();
        // The state starts at -1, so if parsing throws, the name stays unset and the icon falls
        // back to public_folder. Missing keys read as "" and 0 through optString and optInt.
        // Example: {"folderName":"A","shareType":2} gives name A and state 2, which maps to
        // public_folder.
        f.setOpenedState(-1);
        try {
            JSONObject object = new JSONObject(attResource.getContent());
            f.setName(object.optString("folderName"));
            f.setOpenedState(object.optInt("shareType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResourceNoteBook(f);
    }

    /**
     * This mapping differs from setNoteBook. States 0, 1 and 3 choose public_folder2, while 2, -1
     * and any other value keep public_folder.
     */
    private void setResourceNoteBook(AttNoteBook attNoteBook) {
        AttachmentServices.getManager().bindAttachmentText(name, attNoteBook.getName());
        int colorID = R.drawable.lib_attachment_icon_public_folder;
        if (attNoteBook.getOpenedState() == 1) {
            colorID = R.drawable.lib_attachment_icon_public_folder2;
        } else if (attNoteBook.getOpenedState() == 2) {
            colorID = R.drawable.lib_attachment_icon_public_folder;
        } else if (attNoteBook.getOpenedState() == 3) {
            colorID = R.drawable.lib_attachment_icon_public_folder2;
        } else if (attNoteBook.getOpenedState() == 0) {
            colorID = R.drawable.lib_attachment_icon_public_folder2;
        }
        if (!attNoteBook.isShowIcon()) {
            this.icon.setVisibility(GONE);
        } else {
            this.icon.setVisibility(VISIBLE);
            this.icon.setImageResource(colorID);
        }
    }


    @Override
    public void bindContent() {
        // Unlike the sibling views, a null attachment returns without calling reset.
        if (this.attachment == null) {
            return;
        }

        //笔记本
        if (this.attachment.getAttachmentType() == 10 && this.attachment.getAtt_notebook() != null) {
            // Type 10 needs a notebook payload; a missing one skips both the fill and the
            // remove-button update.
            setNoteBookData(this.attachment.getAtt_notebook());
            updateRemoveButton();
        }

        //资料夹
        if (this.attachment.getAttachmentType() == 11 && this.attachment.getAtt_resource() != null) {
            // Type 11 needs a resource payload, whose content must parse as JSON for the name and
            // state to be filled.
            setResourceFolderData(this.attachment.getAtt_resource());
            updateRemoveButton();
        }

        // This and the listener below run for every non-null attachment, even when neither type
        // matched.
        this.applyRightMargin(this.removeButton, this.container);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A throttled tap is ignored completely, so callback is not called for it.
                if (CommonUtils2.isDefaultClickThrottled()) {
                    return;
                }

                if (callback != null) {
                    callback.onAttachmentOperated(attachment);
                }
            }
        });

    }
}
