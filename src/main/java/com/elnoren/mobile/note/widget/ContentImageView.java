/*
 * Wraps a full-width ImageView whose height follows the picture, and shows the bound NoteImage
 * from its local file when that file exists, else from its URL. A tap asks the parent ContentView
 * to open the image viewer for this image. Position, edit mode and the item listener are only
 * stored.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.mobile.note.NoteImage;

import java.io.File;

import app.attachment.popup.DynamicEventListener;
import app.util2.ImageLoader2;

/**
 * An image item of ContentView: shows the note image from its local file, else from its URL;
 * a tap opens the content's images in the viewer at this image.
 */
public class ContentImageView extends FrameLayout {

    public ImageView imageView;
    public NoteImage noteImage;
    public int position;
    public boolean editMode;
    public DynamicEventListener contentItemListener;

    public ContentImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        // With a WRAP_CONTENT height, this makes the view keep the image's aspect ratio at full
        // width.
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the direct parent is a ContentView and an image is bound.
                if (getParent() instanceof ContentView && noteImage != null) {
                    ((ContentView) getParent()).openImageViewer(-1, noteImage);
                }
            }
        });
    }

    public void setNoteImage(NoteImage noteImage) {
        this.noteImage = noteImage;
        // noteImage must not be null, since its local path is read at once.
        String path = noteImage.getLocalPath();
        // Example: a local path to a deleted file fails exists(), so the URL is loaded instead.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = noteImage.getImgUrl();
        }
        ImageLoader2.load(getContext(), path, imageView);
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setContentItemListener(DynamicEventListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    @Override
    public String toString() {
        return noteImage == null ? "" : noteImage.getString();
    }
}
