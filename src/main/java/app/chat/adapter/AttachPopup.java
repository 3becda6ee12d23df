package app.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * The "recent picture" bubble of the editors: a small popup showing the newest photo taken (set
 * with setImage and loaded into imageView by the caller); tapping it hands the photo's path to the
 * PictureSelectListener and closes the bubble.
 */
public class AttachPopup extends PopupWindow {

    public interface PictureSelectListener {
        void onPictureSelected(String path);
    }

    public ImageView imageView;
    private String imagePath;
    private PictureSelectListener listener;

    public AttachPopup(Context context) {
        super(context);
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && imagePath != null) {
                    listener.onPictureSelected(imagePath);
                }
                dismiss();
            }
        });
        setContentView(imageView);
        setWidth(size);
        setHeight(size);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setImage(String path) {
        this.imagePath = path;
    }

    public void setPictureSelectListener(PictureSelectListener listener) {
        this.listener = listener;
    }
}
