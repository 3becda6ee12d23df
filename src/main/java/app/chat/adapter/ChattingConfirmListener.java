package app.chat.adapter;

import android.content.DialogInterface;

import com.elnoren.mobile.chat.ui.ChattingActivity;

import app.main.library.tip.TipUtils;
import e.g.u.f2.location.LocationUtils2;

public class ChattingConfirmListener implements DialogInterface.OnClickListener {

    public final ChattingActivity chattingActivity;

    public ChattingConfirmListener(ChattingActivity chattingActivity) {
        this.chattingActivity = chattingActivity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        if (LocationUtils2.isLocationAvailable(chattingActivity)) {
            TipUtils.show(chattingActivity, "");
            chattingActivity.openLocationMap();
        } else {
            TipUtils.show(chattingActivity, "");
        }
    }

}
