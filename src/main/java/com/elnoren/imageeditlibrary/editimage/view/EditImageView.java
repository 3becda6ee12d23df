package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The editor's main image: the bitmap fitted into the view. getDisplayMatrix tells how bitmap pixels map to
 * the view, so tools can map what the user drew on the view back onto the bitmap.
 */
public class EditImageView extends ImageView {

    public EditImageView(Context context) {
        this(context, null);
    }

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The bitmap-to-view matrix, copied into matrix (a new one when null). */
    public Matrix getDisplayMatrix(Matrix matrix) {
        Matrix result = matrix != null ? matrix : new Matrix();
        result.set(getImageMatrix());
        return result;
    }
}
