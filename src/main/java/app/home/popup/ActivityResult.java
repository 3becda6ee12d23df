/*
 * Holds an activity result's intent, request code and result code, plus an extra integer state,
 * each readable and replaceable through its getter and setter.
 */
package app.home.popup;

import android.content.Intent;

public class ActivityResult {

    public Intent intent;
    public int requestCode;
    public int resultCode;
    /**
     * Starts at Integer.MIN_VALUE and keeps that value until setState is called, so it can tell an
     * unset state apart from any state that was set.
     */
    public int state = Integer.MIN_VALUE;

    public ActivityResult(Intent intent, int requestCode, int resultCode) {
        this.intent = intent;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getState() {
        return state;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
