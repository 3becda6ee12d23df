/*
 * Shows a full-screen popup from the bottom with choices to add a resource, a file, a note or a
 * cloud item. Each choice calls the matching listener method, if a listener is set, and then
 * closes the popup. Tapping the background or Cancel only closes it. The note choice shows only
 * when AppConfig.noteEnabled is true. Each call to show builds a new PopupWindow and hands it to
 * PopupManager.
 */
package topic.body;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.base.popup.PopupManager;
import app.core.AppConfig;

public class ResourcePickerPopup  {
    private Context context;
    /**
     * Used only to place the popup, which showAtLocation does through this view's window.
     */
    private View anchorView;

    /**
     * Read when a choice is tapped, so it may be set before or after show.
     */
    private ResourcePickerListener listener;

    public ResourcePickerPopup(final Context context, final View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void show() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_group_selectres_pupwindow, null);
        // MATCH_PARENT in both directions makes the popup cover the screen, so the rlContainer
        // background catches taps outside the choices.
        final PopupWindow mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        contentView.findViewById(com.fanzhou.R.id.rlContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvSelectRes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the popup closes.
                if(listener != null){
                    listener.onResourceSelected();
                }
                mPopupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvSelectFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onFileSelected();
                }
                mPopupWindow.dismiss();
            }
        });
        TextView tvNote = (TextView) contentView.findViewById(R.id.tvSelectNote);
        // Only visibility depends on the flag, and the click listener is attached either way.
        if(AppConfig.noteEnabled){
            tvNote.setVisibility(View.VISIBLE);
        }else{
            tvNote.setVisibility(View.GONE);
        }
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onNoteSelected();
                }
                mPopupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvSelectCloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCloudSelected();
                }
                mPopupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set because, on older platform versions, PopupWindow ignores
        // outside touches without one. Together with outside touches and focus, it lets a touch
        // outside the popup or the back key close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        // Placed at the bottom of the anchor's window with no offset.
        mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopup(mPopupWindow);
    }

    public void setListener(ResourcePickerListener listener) {
        this.listener = listener;
    }

    public interface ResourcePickerListener {
        void onResourceSelected();

        void onFileSelected();

        void onNoteSelected();

        void onCloudSelected();
    }
}
