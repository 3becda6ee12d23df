package com.elnoren.facedetection.rw;

import com.elnoren.mobile.R;

/**
 * The liveness actions a face check asks the user to make: the code the liveness engine takes for it
 * and the prompt shown while waiting for it.
 */
public enum FaceDetectAction {
    Eye(1, R.string.web_face_action_eye),
    Mouth(2, R.string.web_face_action_mouth),
    Nod(3, R.string.web_face_action_nod),
    ShakeHead(4, R.string.web_face_action_shake_head);

    private final int action;
    private final int desc;

    FaceDetectAction(int action, int desc) {
        this.action = action;
        this.desc = desc;
    }

    public int getAction() {
        return action;
    }

    public int getDesc() {
        return desc;
    }
}
