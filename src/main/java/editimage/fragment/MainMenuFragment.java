/*
 * Main tool menu that turns a click on one of six buttons into an EditMode. Clicking the active
 * mode again toggles it to NONE. onClick keeps the selected state of the paint and mosaic buttons.
 * It then either returns to the main screen or hides the current tool, stores the new mode in the
 * SaveMode singleton and resets the displayed image. Text opens a separate activity, palette and
 * crop first run a save whose completion starts their activity, and the other modes switch tools
 * through the activity's toolManager. createInstance must provide editActivity, and onCreateView
 * must find the buttons before onActivityCreated registers them.
 */
package editimage.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.coper.CropImage;
import com.elnoren.imageeditlibrary.coper.CropImageView;
import com.elnoren.imageeditlibrary.editimage.AddTextActivity;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.PaletteActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode.EditMode;

import java.io.File;

import app.imageedit.lib.editimage.callback.EditActionListener;
import app.imageedit.lib.editimage.callback.EditToolHost;

/*********************************
 * 主要菜单
 **********************************/
public class MainMenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only by createInstance; onClick, startCrop and startPalette all read its file path, tool
     * manager and images.
     */
    public EditImageActivity editActivity;

    public View rootView;
    /**
     * 贴图
     */
    public View stickersButton;
    /**
     * 裁剪
     */
    public View cropButton;
    /**
     * 色盘
     */
    public View paletteButton;
    /**
     * 文字
     */
    public View textButton;
    /**
     * 涂鸦
     */
    public View paintButton;
    /**
     * 马赛克
     */
    public View mosaicButton;

    /** 切换编辑模式时的回调 */
    public interface  MenuCallback{
        void onAction();
    }
    /**
     * Optional; invoked on every switch into a real mode, but not when returning to NONE.
     */
    public MenuCallback callback;


    private void startCrop() {
        // The source is the activity's filePath, and the output Uri points at a testCrop directory
        // on external storage.
        File inputFile = new File(editActivity.filePath);
        File output = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() +
                "/testCrop/");
        // The crop activity is started from editActivity, so its result is delivered to that
        // activity.
        CropImage.activity(Uri.fromFile(inputFile)).setGuidelines(CropImageView.Guidelines
                .ON)
                .setBorderColor(-1).setGuidelinesColor(-1).setBorderOffset(-5.0F)
                .setBorderLength(10.0F).setGuidelinesThickness(0.0F).setOutputUri(Uri.fromFile(output)).start(editActivity);
    }

    private void startPalette() {
        File inputFile = new File(editActivity.filePath);
        File output = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/testCrop/");
        Bundle bundle = new Bundle();
        // PaletteActivity receives the source and destination under the keys "inputUrl" and
        // "outputUrl".
        bundle.putParcelable("inputUrl", Uri.fromFile(inputFile));
        bundle.putParcelable("outputUrl", Uri.fromFile(output));
        PaletteActivity.start(editActivity, bundle);
    }


    public void clickPaintButton() {
        // The button is null until onCreateView runs. Routing through onClick reuses the toggle
        // logic, so calling this while already in PAINT switches back to NONE.
        if (paintButton == null) {
            return;
        }
        onClick(paintButton);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        stickersButton.setOnClickListener(this);
        paletteButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EditMode editMode = SaveMode.getInstance().getMode();
        EditMode targetMode = toEditMode(v);
        // For example, tapping paint while in PAINT makes the target NONE, which returns to the
        // main screen.
        if (editMode == targetMode) {
            // 重复点击 取消编辑状态
            targetMode = EditMode.NONE;
        }
        // Only the paint and mosaic buttons carry a selected state; other modes never mark their
        // button here.
        if (editMode == EditMode.PAINT || editMode == EditMode.MOSAIC) {
            View oldBtn = getButtonForMode(editMode);
            oldBtn.setSelected(false);
        }
        if (targetMode == EditMode.PAINT || targetMode == EditMode.MOSAIC) {
            View targetView = getButtonForMode(targetMode);
            targetView.setSelected(true);
        }
        // The NONE path leaves SaveMode unchanged here and skips the callback.
        if (targetMode == EditMode.NONE) {
            // 返回到主操作页面
            editActivity.backToMain();
        } else {
            if(callback != null){
                callback.onAction();
            }

            // The tool that is currently shown is hidden before the mode changes.
            EditToolHost fragment = editActivity.toolManager.getCurrentTool();
            if (fragment != null) {
                fragment.onHide();
            }
            SaveMode.getInstance().setMode(targetMode);
            // Resets the display to the main bitmap, discarding any preview the previous tool left
            // on screen.
            editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);
            if (targetMode == EditMode.TEXT) {
                // 进入添加文字界面
                AddTextActivity.start(editActivity, 65280);
                editActivity.toolManager.showFragment(editActivity.toolManager.getFragment(targetMode));
            } else if (targetMode == EditMode.PALETTE) {
                // The save listener is triggered directly with a null view, and startPalette runs
                // only once the listener reports done.
                editActivity. new SaveClickListener(false, new EditActionListener() {
                    @Override
                    public void onDone() {
                        startPalette();
                    }
                }).onClick(null);
                editActivity.toolManager.showFragment(editActivity.toolManager.getFragment(targetMode));

            } else if (targetMode == EditMode.CROP) {
                // Crop follows the same pattern: save first, then start the crop activity from
                // onDone.
                editActivity. new SaveClickListener(false, new EditActionListener() {
                    @Override
                    public void onDone() {
                        startCrop();
                    }
                }).onClick(null);
                editActivity.toolManager.showFragment(editActivity.toolManager.getFragment(targetMode));
            } else {
                // Sticker, paint and mosaic modes switch the tool fragment directly and then show
                // it.
                editActivity.toolManager.switchMode(targetMode);
                editActivity.toolManager.getCurrentTool().onShow();

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_edit_fragment_edit_image_main_menu, null);
        stickersButton = rootView.findViewById(R.id.btn_stickers);
        cropButton = rootView.findViewById(R.id.btn_crop);
        paletteButton = rootView.findViewById(R.id.btn_Palette);
        textButton = rootView.findViewById(R.id.btn_text);
        paintButton = rootView.findViewById(R.id.btn_paint);
        mosaicButton = rootView.findViewById(R.id.btn_mosaic);
        return rootView;
    }

    public static MainMenuFragment createInstance(EditImageActivity activity) {
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.editActivity = activity;
        // Creating the menu resets the global mode to NONE, so the first click always enters a
        // mode.
        SaveMode.getInstance().setMode(EditMode.NONE);
        return fragment;
    }

    private EditMode toEditMode(View v) {
        // Views are matched by identity; a view that is not one of the six buttons yields NONE.
        EditMode editMode = EditMode.NONE;
        if (v == stickersButton) {
            editMode = EditMode.STICKERS;
        } else if (v == paletteButton) {
            editMode = EditMode.PALETTE;
        } else if (v == cropButton) {
            editMode = EditMode.CROP;
        } else if (v == textButton) {
            editMode = EditMode.TEXT;
        } else if (v == paintButton) {
            editMode = EditMode.PAINT;
        } else if (v == mosaicButton) {
            editMode = EditMode.MOSAIC;
        }
        return editMode;
    }

    private View getButtonForMode(EditMode targetMode) {
        // Returns null for NONE; onClick only calls this for PAINT and MOSAIC.
        View btn = null;
        switch (targetMode) {
            case PAINT:
                btn = paintButton;
                break;
            case MOSAIC:
                btn = mosaicButton;
                break;
            case STICKERS:
                btn = stickersButton;
                break;
            case CROP:
                btn = cropButton;
                break;
            case TEXT:
                btn = textButton;
                break;
            case PALETTE:
                btn = paletteButton;
                break;
        }
        return btn;
    }

    public void setCallback(MenuCallback callback) {
        this.callback = callback;
    }
}
