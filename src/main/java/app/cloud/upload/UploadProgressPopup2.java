/*
 * Shows upload progress in a full-screen popup with separate uploading, success and failure
 * panels. showWithBackground, or showLoading with its gray background, inflates the layout, stores
 * every view in fields and shows the window. It must run before showSuccess, showFailure,
 * updateProgress or dismiss, because they all use those fields. updateProgress reopens the popup
 * if it is not showing and fills in the bar and the percentage. The close button reports a cancel
 * to the UploadCallback and then dismisses.
 */
package app.cloud.upload;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.popup.PopupManager;
import com.elnoren.mobile.R;

public class UploadProgressPopup2 {
    public final View anchorView;
    public PopupWindow popupWindow;
    public final Context context;
    public UploadCallback callback;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView uploadText;
    public TextView closeButton;
    public View uploadingView;
    public View failView;
    public TextView reloadText;
    public View successView;

    public UploadProgressPopup2(Context context,View anchorView){
        this.context = context;
        this.anchorView = anchorView;
    }



    public void showLoading(){
        // Uses a fixed gray background, while showWithBackground accepts any color int.
        showWithBackground(Color.parseColor("#666666"));
    }

    public void showSuccess(){
        failView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }

    public void showWithBackground(int color){
        // Each call builds a new view tree and a new PopupWindow and overwrites every field, so
        // later updates reach only the newest window.
        View view = LayoutInflater.from(context).inflate(R.layout.upload_cloud_belrafen,null);
        view.setBackgroundColor(color);
        progressBar = (ProgressBar)view.findViewById(com.fanzhou.R.id.progress_bar);
        uploadingView = view.findViewById(R.id.rl_upload);
        // Starts in the uploading state: the uploading panel is shown, the failure panel is hidden
        // and the success panel keeps the visibility the layout gives it.
        uploadingView.setVisibility(View.VISIBLE);
        successView = view.findViewById(R.id.rl_upload_success);
        failView =  view.findViewById(R.id.rl_upload_fail);
        reloadText = (TextView)view.findViewById(R.id.tv_fail_reload);
        reloadText.setText("上传失败");
        failView.setVisibility(View.GONE);
        closeButton = (TextView)view.findViewById(R.id.btn_close);
        uploadText = (TextView)view.findViewById(R.id.tv_upload);
        // Giving the root a listener makes it clickable, so taps on its empty area are consumed by
        // the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is reported before dismissal, and the popup closes even when no callback
                // is set.
                if(callback!=null)
                    callback.onCancel();
                popupWindow.dismiss();
            }
        });
        progressText = (TextView)view.findViewById(com.fanzhou.R.id.tv_progress);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
    }

    public void showFailure(){
        successView.setVisibility(View.GONE);
        uploadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    public void updateProgress(int current,int total){
        // A dismissed popup is rebuilt here in the uploading state, so progress that arrives after
        // close reopens it.
        if(!popupWindow.isShowing()){
            showLoading();
        }
        progressBar.setMax(total);
        progressBar.setProgress(current);
        // The percentage is truncated, not rounded: 37 of 50 gives 0.74*100 = 74, and 199 of 200
        // gives 99.5, which is shown as 99%.
        int progress = (int)(current*1.0/total*100.0);
        progressText.setText(progress+"%");
        // Only exactly 100 hides close and switches the status text, which happens when current
        // equals total. A current above total gives more than 100 and takes the else branch.
        if(progress == 100){
            closeButton.setVisibility(View.GONE);
            uploadText.setText("正在转码");
        }else {
            closeButton.setVisibility(View.VISIBLE);
            uploadText.setText("正在上传");
        }
    }

    public void dismiss(){
        popupWindow.dismiss();
    }
    public interface UploadCallback{
        /**
         * Called by the close button just before the popup dismisses itself.
         */
        void onCancel();
        void onRetry();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }
}
