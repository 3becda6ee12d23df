/*
 * Provides the editor's text tool, where the user types text, picks a colour on a slider and
 * either returns it to the calling activity or hands it to the edit activity as a sticker.
 * onCreateView builds the views and reads the arguments, and onActivityCreated then attaches
 * listeners to those views. createInstance shares the activity's sticker list, while newInstance
 * leaves it null, which makes the save button return an activity result instead. saveEdit runs
 * StickerSaveTask on the thread pool. The task draws every sticker onto the bitmap in image
 * coordinates, then empties the list and swaps in the new main bitmap.
 */
package editimage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.view.MainColorSelectorView;
import com.elnoren.imageeditlibrary.editimage.view.TextStickerView;

import java.util.List;

import app.imageedit.lib.editimage.callback.EditActionListener;
import app.imageedit.lib.editimage.callback.EditToolHost;
import app.imageedit.lib.editimage.task.EditSaveTask;
import app.imageedit.lib.util.MatrixMath;

/*********************************
 * 文字编辑
 **********************************/
public class AddTextFragment extends BaseEditFragment implements EditToolHost, View.OnClickListener {

    /**
     * Assigned in onCreateView, so hideKeyboard and isKeyboardActive must only run after the view
     * is created.
     */
    public InputMethodManager inputMethodManager;

    // 主要编辑UI
    public EditText textInput;
    public View rootView;
    /**
     * 左右滑动选择颜色view
     */
    public MainColorSelectorView colorSelector;
    public View saveButton;
    /**
     * 颜色控制
     */
    public int colorConfig;
    public int textColor = Color.RED;
    public List<TextStickerView> stickers;
    /**
     * Passed through unchanged to the result intent or addText; the value 1 makes onCreateView
     * refill the input with existing text.
     */
    public int operationType = 0;

    /**
     * Keeps the latest save so a newer save or onDestroy can cancel it.
     */
    public StickerSaveTask saveTask;

    public static AddTextFragment newInstance() {
        return new AddTextFragment();
    }

    /***
     * 隐藏软件盘
     */
    public void hideKeyboard() {
        // Hides the keyboard only when the activity exists, some view holds focus and an input
        // method is active; otherwise it does nothing.
        if (getActivity() != null
                && getActivity().getCurrentFocus() != null && isKeyboardActive()) {
            // 强制隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 输入法是否活动
     */
    public boolean isKeyboardActive() {
        return inputMethodManager.isActive();
    }

    public void showKeyboard() {
        // The input is made focusable and focused first, because showSoftInput acts on the view
        // that holds focus.
        textInput.setFocusable(true);
        textInput.setFocusableInTouchMode(true);
        textInput.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) textInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(textInput, 0);
    }

    @Override
    public void onShow() {
        rootView.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the preview text colour and textColor in step, so the colour saved later matches
        // what the user saw.
        colorSelector.setOnColorSelector(new MainColorSelectorView.OnColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                textInput.setTextColor(color);
                textColor = color;
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘
                hideKeyboard();
                // Text is trimmed, so whitespace-only input is ignored, though the keyboard has
                // already been hidden.
                String inputText = textInput.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    return;
                }
                // A null list means the fragment was not made through createInstance, so the text,
                // colour and operation type are returned to the caller and the activity closes.
                if (stickers == null) {
                    // 没有传文字集合 直接返回文字信息
                    Intent intent = new Intent();
                    intent.putExtra("text", inputText);
                    intent.putExtra("textcolor", textColor);
                    intent.putExtra("operationType", operationType);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    // 把文字加载预览图上去
                    editActivity.addText(inputText, textColor, operationType);
                    editActivity.toolManager.setFragmentVisibility(AddTextFragment.this, 8);
                    rootView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 取消编辑返回按钮
        if (v.getId() == R.id.back_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view field is set here before onActivityCreated uses colorSelector and saveButton.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView = inflater.inflate(R.layout.image_edit_fragment_edit_image_add_text, null);
        textInput = (EditText) rootView.findViewById(R.id.text_input);
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        saveButton = rootView.findViewById(R.id.save_btn);
        colorSelector = (MainColorSelectorView) rootView.findViewById(R.id.colorSlider);
        Bundle arguments = getArguments();
        String inputText = "";
        if (arguments != null) {
            Bundle arg = getArguments();
            colorConfig = arg.getInt("colorConfig", 0);
            // Defaults to 0 when absent, which skips the refill below.
            operationType = arg.getInt("operationType");
            // When arguments exist but lack "textColor", the Color.RED default is kept.
            textColor = arg.getInt("textColor", textColor);
            inputText = arg.getString("inputText", "");
        }
        // 编辑已有文字时回填
        if (operationType == 1) {
            // In edit mode the old text is restored and the cursor is moved to its end, for
            // example position 5 for "hello".
            textInput.setText(inputText);
            if (!TextUtils.isEmpty(inputText)) {
                textInput.setSelection(inputText.length());
            }
        }
        textInput.setTextColor(textColor);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a save still running in the background once the fragment is destroyed.
        if (saveTask != null && !saveTask.isCancelled())
            saveTask.cancel(true);
    }

    @Override
    public void onHide() {
        hideKeyboard();
        // Makes the main image visible again as the tool closes.
        editActivity.mainImage.setVisibility(View.VISIBLE);
    }

    public static AddTextFragment createInstance(EditImageActivity activity, int colorConfig) {
        AddTextFragment fragment = new AddTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("colorConfig", colorConfig);
        fragment.setArguments(bundle);
        fragment.editActivity = activity;
        // The list is shared by reference, so the activity and this fragment see the same
        // stickers.
        fragment.stickers = activity.textStickers;
        return fragment;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void saveEdit(EditActionListener listener) {
        // Any earlier save is cancelled first, so two saves do not run at once on the thread pool.
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new StickerSaveTask(editActivity, listener);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bitmap[]{editActivity.mainBitmap});
    }

    @Override
    public void onCancel() {
        // nothing
    }

    /**
     * 把文字写到bitmap上的异步线程
     */
    public final class StickerSaveTask extends EditSaveTask {

        public StickerSaveTask(EditImageActivity activity, EditActionListener listener) {
            // Passes the enclosing fragment's colorConfig to the save task.
            super(activity, listener, colorConfig);
        }

        @Override
        public void drawOnCanvas(Canvas canvas, Matrix viewCanvasMatrix) {
            // With no sticker list there is nothing to draw.
            if (stickers == null) {
                return;
            }
            // 文字贴图
            Matrix matrix = activity.mainImage.getDisplayMatrix(null);
            float[] f = new float[9];
            matrix.getValues(f);
            // Inverting the display matrix maps view coordinates back to bitmap coordinates. For
            // example, a display scale of 2 with offset (100, 50) inverts to scale 0.5 and
            // translation (-50, -25).
            f = new MatrixMath(f).invert().getValues();
            // Only the translation and scale entries are used, and the translations are truncated
            // to whole pixels.
            int dx = (int) f[Matrix.MTRANS_X];
            int dy = (int) f[Matrix.MTRANS_Y];
            float sx = f[Matrix.MSCALE_X];

            float sy = f[Matrix.MSCALE_Y];
            // Save and restore bracket the transform so the canvas returns to its prior state
            // after the stickers are drawn.
            canvas.save();
            canvas.translate(dx, dy);
            canvas.scale(sx, sy);
            for (TextStickerView sticker : stickers) {
                // Each sticker draws with its stored view-space position, scale and angle, which
                // the canvas transform maps onto the bitmap.
                sticker.drawText(canvas, sticker.drawX, sticker.drawY, sticker.drawScale, sticker.drawAngle);
            }
            canvas.restore();


        }

        @Override
        public void onSaveDone(Bitmap result) {
            // 文字编辑
            if (stickers == null) {
                return;
            }
            TextStickerView sticker;
            // Every sticker is cleared and reset, and then the list is emptied, so text already
            // drawn into the result is not shown or drawn again.
            for (TextStickerView textStickerView : stickers) {
                sticker = textStickerView;
                sticker.clearText();
                sticker.resetView();
            }
            stickers.clear();
            // The rendered bitmap replaces the main bitmap only after the stickers have been
            // cleared.
            editActivity.changeMainBitmap(result);
        }
    }

}
