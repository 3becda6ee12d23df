/*
 * Initializes the RKCloud SDK and then the RKCloudMeeting module, and reports the outcome to a
 * caller-supplied Handler. The SDK callback posts a MSG_INIT_RESULT message to a main-looper
 * Handler. That handler copies arg1 into a new message for callbackHandler: 0 on success, or the
 * SDK error code on failure. setCallbackHandler has to be called before the result arrives, or the
 * result is dropped.
 */
package app.meeting.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.interfaces.InitCallBack;

public class MeetingSdk {

    public static final String TAG = "k";

    public static MeetingSdk instance = null;

    public Handler callbackHandler;


    public static final int MSG_INIT_RESULT = 1;

    /**
     * 回调主线程
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_RESULT: {
                    // With no callback handler set, the result is discarded rather than held for
                    // later.
                    if(callbackHandler != null) {
                        Message strMsg = callbackHandler.obtainMessage();
                        strMsg.what = MSG_INIT_RESULT;
                        strMsg.arg1 = msg.arg1;
                        strMsg.sendToTarget();
                    }
                }
                default:
                    break;
            }
        }
    };

    /**
     * Lazily creates the shared instance on first call and returns that same object afterwards.
     */
    public static MeetingSdk getInstance () {
        if(instance == null) {
            instance = new MeetingSdk ();
        }
        return  instance;
    }
    public void setCallbackHandler (Handler callBackHandler) {
        this.callbackHandler = callBackHandler;
    }

    public void init (Context context,String appKey,String uid) {
        RKCloud.init(context, appKey, uid, new InitCallBack() {
            @Override
            public void onFail(int errorCode) {
                Message message = mainHandler.obtainMessage();
                message.arg1 = errorCode;
                message.what = MSG_INIT_RESULT;
                message.sendToTarget();
            }

            @Override
            public void onSuccess() {
                // The meeting module is initialized only after the base SDK reports success; arg1
                // 0 then tells the receiver the whole chain succeeded.
                RKCloudMeeting.init();
                Message message = mainHandler.obtainMessage();
                message.arg1 = 0;
                message.what = MSG_INIT_RESULT;
                message.sendToTarget();
            }
        });
    }
}
