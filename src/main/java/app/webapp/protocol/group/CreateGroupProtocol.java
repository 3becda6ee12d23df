/*
 * Handles CLIENT_CREATE_GROUP by starting CreateNewGroupActivity with folderid "0". The call's
 * params are passed down but never read, so every call opens the same screen.
 */
package app.webapp.protocol.group;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;

@Protocol(name = "CLIENT_CREATE_GROUP")
public class CreateGroupProtocol extends BaseProtocol {


    public int mode;
    public SensorManager sensorManager;
    public Sensor sensor;
    public Vibrator vibrator;

    public CreateGroupProtocol(Activity activity, WebClient wc) {
        super(activity, wc);

    }


    private void handleCreateGroup(String params) {

        startCreateGroupActivity();

    }

    private void startCreateGroupActivity() {
        Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
        // The folder id is passed as the string "0", not as an int.
        intent.putExtra("folderid", "0");
        activity.startActivity(intent);
    }

    @Override
    public void handleCall(String params) {
        // Empty or null params still open the screen, because nothing here checks them.
        handleCreateGroup(params);
    }
}
