/*
 * Handles the result of the combined audio-and-camera permission request made in
 * CameraListener.hasAudioPermission. On denial it loads the no-permission title and the
 * record-audio message from resources and shows the activity's settings dialog; on a grant it does
 * nothing.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.R;

import io.reactivex.functions.Consumer;

public class AudioPermissionConsumer implements Consumer<Boolean> {

    public final CameraListener listener;

    public AudioPermissionConsumer(CameraListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Boolean granted) throws Exception {
        if (!granted) {
            String audioTitle = listener.activity.getResources().getString(R.string.camera_no_pression_title);
            String no_audio = listener.activity.getResources().getString(R.string.public_permission_record_audio);
            JCameraActivity.showPermissionDialog(listener.activity, listener.activity, audioTitle, no_audio);
        }
    }
}
