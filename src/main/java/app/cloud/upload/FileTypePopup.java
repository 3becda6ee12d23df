/*
 * Shows a full-screen popup at the bottom of the window where the user picks a file category (all,
 * pictures, music, video or documents) and passes the choice to a FileTypeCallback. Callers build
 * it with a context and an anchor view, set the callback, then call show. Each call to show
 * inflates a fresh layout and a fresh PopupWindow and registers it with PopupManager. The callback
 * is read when an option is tapped, not when show runs, so it only has to be set before the user
 * taps.
 */
package app.cloud.upload;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.base.popup.PopupManager;
import com.elnoren.mobile.R;

public class FileTypePopup {
    /**
     * Public and settable directly or through setCallback. It stays null until one of them is
     * used.
     */
    public FileTypeCallback callback;
    public View anchorView;
    public Context context;

    /**
     * The anchor is passed to showAtLocation as the parent, so it must be attached to a window by
     * the time show is called.
     */
    public FileTypePopup(Context context,View anchorView){
        this.anchorView = anchorView;
        this.context = context;
    }

    public void show(){
            View view = LayoutInflater.from(context).inflate(R.layout.cloud_file_type_view,null);
            // MATCH_PARENT in both directions makes the popup cover the whole window, whatever
            // gravity is used.
            final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView close = (ImageView)view.findViewById(R.id.close);
            TextView all = (TextView)view.findViewById(R.id.all);
            TextView picture = (TextView)view.findViewById(R.id.picture);
            TextView music = (TextView)view.findViewById(R.id.music);
            TextView video = (TextView)view.findViewById(R.id.video);
            TextView document = (TextView)view.findViewById(R.id.document);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dismisses the popup whether or not a callback is set.
                    popupWindow.dismiss();
                }
            });
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismiss call sits inside the null check, so with no callback a category
                    // tap does nothing and the popup stays open.
                    if(callback!=null){
                        callback.selectAll();
                        popupWindow.dismiss();
                    }
                }
            });
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null){
                        callback.selectPicture();
                        popupWindow.dismiss();
                    }
                }
            });
            music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null){
                        callback.selectMusic();
                        popupWindow.dismiss();
                    }
                }
            });
            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null){
                        callback.selectVideo();
                        popupWindow.dismiss();
                    }
                }
            });
            document.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null){
                        callback.selectDocument();
                        popupWindow.dismiss();
                    }
                }
            });
            // Outside touches, a background drawable and focus are set together so the window can
            // take the back key and react to touches outside it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().addPopup(popupWindow);
    }

    /**
     * Each method matches one option in the popup. A tap calls exactly one of them and then
     * dismisses the popup.
     */
    public interface FileTypeCallback{
        void selectPicture();
        void selectMusic();
        void selectVideo();
        void selectDocument();
        void selectAll();
    }


    public void setCallback(FileTypeCallback callback) {
        this.callback = callback;
    }
}
