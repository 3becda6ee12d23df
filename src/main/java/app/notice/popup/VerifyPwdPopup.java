/*
 * Bottom popup that collects a six-character permission password from an on-screen key grid. Key
 * taps edit the VerifyPwdInputView; when a tap brings the text to exactly six characters, the
 * listener gets it, and the caller reports the result with showMessage, showErrorState and
 * clearInput. show anchors the popup to the activity's decor view and registers it with
 * PopupManager.
 */
package app.notice.popup;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;

import app.base.popup.PopupManager;
import notice.folder.edit.KeyboardAdapter;

public class VerifyPwdPopup extends PopupWindow {

    public Activity activity;

    public TextView messageView;
    public VerifyPwdInputView inputView;
    public GridView keyboardGrid;
    public KeyboardAdapter keyboardAdapter;

    public VerifyPwdListener listener;

    public VerifyPwdPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    private void initView() {
        View layout = LayoutInflater.from(activity).inflate(R.layout.popup_verify_pwd, null);
        inputView = layout.findViewById(R.id.view_input);
        messageView = layout.findViewById(R.id.tv_show_msg);
        keyboardGrid = layout.findViewById(R.id.gv_keyboard);
        // Tapping the cover area closes the popup without notifying the listener.
        layout.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        keyboardAdapter = new KeyboardAdapter();
        keyboardGrid.setAdapter(keyboardAdapter);
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                // Keys whose text is empty do nothing.
                if ("".equals(item)) {
                    return;
                }
                if ("del".equals(item)) {
                    // Deleting never calls the listener and leaves the message as it was.
                    inputView.deleteLast();
                } else {
                    // Caps input at six characters; extra taps are ignored, so the listener can't
                    // fire twice without a delete in between.
                    if (inputView.getInputText().length() >= 6) {
                        return;
                    }
                    inputView.append(item);
                    // Resets the text and color on every added character, which clears any earlier
                    // error state.
                    showMessage("请输入权限密码");
                    String inputTxt = inputView.getInputText();
                    if (listener != null && inputTxt.length() == 6) {
                        listener.onPasswordComplete(inputTxt);
                    }
                }
            }
        });
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void show() {
        // The decor view serves as the anchor window; Gravity.BOTTOM with zero offsets places the
        // full-screen popup at the bottom.
        View rootView = activity.getWindow().getDecorView();
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().register(this);
    }

    public void setListener(VerifyPwdListener listener) {
        this.listener = listener;
    }

    /**
     * Only recolors the current message; showMessage restores the normal color, so call this after
     * setting the error text.
     */
    public void showErrorState() {
        messageView.setTextColor(activity.getResources().getColor(R.color.color_f86161));
    }

    public void showMessage(String msg) {
        messageView.setText(msg);
        messageView.setTextColor(activity.getResources().getColor(com.fanzhou.R.color.color_333333));
    }

    public void clearInput() {
        inputView.clear();
    }

    public interface VerifyPwdListener {
        void onPasswordComplete(String password);
    }
}
