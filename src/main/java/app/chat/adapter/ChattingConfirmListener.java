package app.chat.adapter;

import android.content.DialogInterface;

import com.elnoren.mobile.chat.ui.ChattingActivity;

import app.widget.ToastUtils2;
import e.g.u.f2.location.LocationUtils2;

public class ChattingConfirmListener implements DialogInterface.OnClickListener {

    public final ChattingActivity chattingActivity;

    public ChattingConfirmListener(ChattingActivity chattingActivity) {
        this.chattingActivity = chattingActivity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        if (LocationUtils2.isLocationAvailable(chattingActivity)) {
            ToastUtils2.show(chattingActivity, "");
            chattingActivity.openLocationMap();
        } else {
            ToastUtils2.show(chattingActivity, "");
        }
    }

}
