/*
 * Lets the user draw freehand strokes over the picture being edited, either in a chosen colour or
 * as a mosaic showing a pixelated copy of the picture under the stroke. The inner StrokeView
 * records each touch gesture as a Path with its own Paint, built by newStrokePaint at touch-down,
 * and draws them in view coordinates. saveEdit hands the strokes to an EditSaveTask, which draws
 * them onto the main bitmap off the UI thread and, when done, clears them and replaces the
 * activity's bitmap.
 */
package editimage.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.view.MainColorSelectorView;

import java.util.ArrayList;
import java.util.List;

import app.imageedit.lib.editimage.callback.EditActionListener;
import app.imageedit.lib.editimage.callback.EditToolHost;
import app.imageedit.lib.editimage.task.EditSaveTask;

/*********************************
 * 涂鸦 / 马赛克: strokes drawn over the image, in a chosen colour (paint) or as coarse pixels of the picture
 * itself (mosaic); saving bakes them into the picture.
 **********************************/
public class PaintFragment extends BaseEditFragment implements EditToolHost {

    /** Side of one mosaic block, in bitmap pixels. */
    public static final int MOSAIC_BLOCK = 16;

    /**
     * Fixed by createInstance; selects mosaic strokes and leaves out the colour selector.
     */
    public boolean mosaic;
    /**
     * Read only when a stroke starts, so a new colour affects later strokes and leaves earlier
     * ones as drawn.
     */
    public int paintColor = Color.RED;
    public StrokeView strokeView;
    public MainColorSelectorView colorSelector;
    public EditSaveTask saveTask;

    /**
     * Sets the host activity and the mode directly on the new fragment's fields.
     */
    public static PaintFragment createInstance(EditImageActivity activity, boolean mosaic) {
        PaintFragment fragment = new PaintFragment();
        fragment.editActivity = activity;
        fragment.mosaic = mosaic;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        strokeView = new StrokeView(getContext());
        root.addView(strokeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!mosaic) {
            colorSelector = new MainColorSelectorView(getContext());
            colorSelector.setOnColorSelector(color -> paintColor = color);
            root.addView(colorSelector, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return root;
    }

    /** The paint of a new stroke: the chosen colour, or the pixelated picture seen through the stroke. */
    Paint newStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float density = getResources().getDisplayMetrics().density;
        // The width scales with screen density: at density 2, a mosaic stroke is 40 pixels wide
        // and a colour stroke 12.
        paint.setStrokeWidth((mosaic ? 20 : 6) * density);
        Bitmap bitmap = editActivity.mainBitmap;
        if (mosaic && bitmap != null) {
            // Shrinking and enlarging without filtering makes the blocks: a 1000 x 800 bitmap
            // shrinks to 62 x 50, and scaling back spreads each small pixel over a block of about
            // 16 x 16. Math.max keeps each side at least 1 for bitmaps under 16 pixels.
            int w = Math.max(1, bitmap.getWidth() / MOSAIC_BLOCK);
            int h = Math.max(1, bitmap.getHeight() / MOSAIC_BLOCK);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, false);
            Bitmap blocks = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
            BitmapShader shader = new BitmapShader(blocks, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The shader is placed with the image's display matrix, so the blocks line up with the
            // picture as it appears in the view, where the strokes are recorded.
            shader.setLocalMatrix(editActivity.mainImage.getDisplayMatrix(null));
            paint.setShader(shader);
        } else {
            paint.setColor(paintColor);
        }
        return paint;
    }

    @Override
    public void onShow() {
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onReset() {
        if (strokeView != null) {
            strokeView.clear();
        }
    }

    @Override
    public void saveEdit(EditActionListener listener) {
        // With nothing drawn there is nothing to bake, so the listener is told it is done at once
        // and no task starts.
        if (strokeView == null || strokeView.strokes.isEmpty()) {
            if (listener != null) {
                listener.onDone();
            }
            return;
        }
        // Only one save runs at a time: a pending one is cancelled before the next starts.
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new EditSaveTask(editActivity, listener, editActivity.returnImageType) {
            @Override
            public void drawOnCanvas(Canvas canvas, Matrix viewCanvasMatrix) {
                // The strokes are in view coordinates; concatenating the inverse of
                // viewCanvasMatrix maps them onto the save canvas, and save and restore keep that
                // transform from reaching any later drawing.
                Matrix inverse = new Matrix();
                viewCanvasMatrix.invert(inverse);
                canvas.save();
                canvas.concat(inverse);
                strokeView.drawStrokes(canvas);
                canvas.restore();
            }

            @Override
            public void onSaveDone(Bitmap result) {
                // Strokes are cleared before the new bitmap is set, since they are now part of it.
                strokeView.clear();
                editActivity.changeMainBitmap(result);
            }
        };
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editActivity.mainBitmap);
    }

    @Override
    public void onCancel() {
        if (saveTask != null) {
            saveTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A save still running is cancelled when the fragment goes away.
        onCancel();
    }

    /** Collects the finger's strokes in view coordinates. */
    public final class StrokeView extends View {
        /**
         * strokes and paints are parallel lists: the paint at index i draws the path at index i,
         * so both are added and cleared together.
         */
        final List<Path> strokes = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();

        StrokeView(Context context) {
            super(context);
        }

        void clear() {
            strokes.clear();
            paints.clear();
            invalidate();
        }

        void drawStrokes(Canvas canvas) {
            for (int i = 0; i < strokes.size(); i++) {
                canvas.drawPath(strokes.get(i), paints.get(i));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawStrokes(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    Path path = new Path();
                    path.moveTo(event.getX(), event.getY());
                    strokes.add(path);
                    paints.add(newStrokePaint());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move with no stroke started is ignored; only the event's current point is
                    // added, not its batched history points.
                    if (!strokes.isEmpty()) {
                        strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
                    }
                    break;
                default:
                    break;
            }
            invalidate();
            // Returning true claims the whole gesture, so move events keep arriving after the
            // down.
            return true;
        }
    }
}
