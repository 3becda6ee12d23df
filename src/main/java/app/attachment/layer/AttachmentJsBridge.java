/*
 * Runs named page functions through WebView.evaluateJavascript and turns each asynchronous
 * callback into a new LiveData that the caller observes. Callers use the lazily created shared
 * instance, which keeps no per-call state. The authority query sends a JSON description of the
 * device. The attachment and bounds queries hand the returned JSON to AttachmentParser. The size
 * change forwards a JSON argument and reports when the call has completed.
 */
package app.attachment.layer;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.elnoren.webkit.layer.bean.AttDom;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  JavaScript 通信
 */
public class AttachmentJsBridge {

    public volatile static AttachmentJsBridge INSTANCE;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static AttachmentJsBridge getInstance() {
        if (INSTANCE == null) {
            synchronized (AttachmentJsBridge.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AttachmentJsBridge();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 询问js授权 （触发JavaScript）
     */
    public LiveData<Boolean> queryAuthority(WebView webView) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();
        // Without a WebView no script runs, and false is posted so observers still receive an
        // answer.
        if (webView == null) {
            result.postValue(false);
            return result;
        }
        String deviceInfo = buildDeviceInfo();
        // The device JSON is inserted as a literal object argument, so the page receives a call of
        // the form getUIAttachmentAuthority({"system":…,"model":…,"brand":…}).
        String callAuthorityJs = String.format("javascript:getUIAttachmentAuthority(%s)",
                deviceInfo);
        webView.evaluateJavascript(callAuthorityJs, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Only the exact string 1 counts as granted; null or any other value posts false.
                boolean authorized = "1".equals(value);
                result.postValue(authorized);
            }
        });
        return result;
    }

    public LiveData<List<AttDom>> fetchAttachments(WebView webView) {
        MediatorLiveData<List<AttDom>> mediatorLiveData = new MediatorLiveData<>();
        String methodName = "getAttachmentInfo()";
        String findAttachment = "javascript:" + methodName;
        webView.evaluateJavascript(findAttachment, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String valueJson) {
                // Parsing moves to a worker thread; the mediator forwards whatever list the parser
                // later posts.
                LiveData<List<AttDom>> attachments = AttachmentParser.parseAttachmentsAsync(valueJson);
                mediatorLiveData.addSource(attachments, new Observer<List<AttDom>>() {
                    @Override
                    public void onChanged(@Nullable List<AttDom> attDoms) {
                        mediatorLiveData.postValue(attDoms);
                    }
                });
            }
        });
        return mediatorLiveData;
    }

    public String buildDeviceInfo() {
        JSONObject deviceObj = new JSONObject();
        try {
            deviceObj.put("system", android.os.Build.VERSION.RELEASE);
            deviceObj.put("model", Build.MODEL);
            deviceObj.put("brand", Build.BRAND);
        } catch (JSONException e) {
            // If a put fails, the JSON of the keys added so far is still returned, at worst an
            // empty object.
            e.printStackTrace();
        }
        return deviceObj.toString();
    }

    public LiveData<List<AttDom>> fetchBounds(WebView webView) {
        final MutableLiveData<List<AttDom>> bounds = new MutableLiveData<>();
        String methodName = "getAttachmentBounds()";
        String findAttachment = "javascript:" + methodName;
        webView.evaluateJavascript(findAttachment, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Parsed on the callback thread; the result is an empty list, not null, when the
                // JSON cannot be read.
                List<AttDom> list = AttachmentParser.parseBounds(value);
                bounds.postValue(list);
            }
        });
        return bounds;
    }

    public LiveData<Boolean> changeSize(WebView webView, String sizesJson) {
        MutableLiveData<Boolean> dataLiveData = new MutableLiveData<>();
        String methodName = "changeAttachmentSize(%s)";
        // sizesJson is pasted in raw, so it has to be a valid JavaScript expression such as a JSON
        // array.
        String changeAttSize = "javascript:" + String.format(methodName, sizesJson);

        webView.evaluateJavascript(changeAttSize, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The script's return value is ignored; true only signals that the call came back.
                dataLiveData.postValue(true);
            }
        });
        return dataLiveData;
    }

}
