/*
 * Records a voice clip for the web app and returns it as JSON. invoke starts RecorderActivity for
 * a result with requestCode 100. onActivityResult reads the UploadRecorderInfo from the returned
 * args bundle and passes it to uploadRecording. On a background thread, uploadRecording builds the
 * type, name, Base64 data, duration and byte size, then hands the JSON to the main thread for
 * sendCallback under callbackName.
 */
package app.bridge.media;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elnoren.mobile.graphicwork.RecorderActivity;
import com.elnoren.mobile.graphicwork.UploadRecorderInfo;
import com.elnoren.mobile.webapp.Protocol;
import com.fanzhou.ui.WebClient;

import app.chat.mediapick.BaseProtocol;
import app.media.VideoUploadHelper;

import java.io.File;

import org.json.JSONObject;

/**浏览器接口 录音
 *调起本地录音，录制完成后把录音文件信息返回给webapp
 *
 *var result = {
 *	type:"amr",
 *	data:"xxxxxx", //语音文件的base64编码
 *	time:"0",//语音时长
 *      size:"0",//语音文件大小单位：字节
 *	name:"xxx.amr", //语音文件名称
 *};
 **/
@Protocol(name = "CLIENT_VOICE_RECORD")
public class VoiceRecordAction extends BaseProtocol {

    public UploadRecorderInfo recordInfo;
    /**
     * Must match the code checked in onActivityResult; results with any other request code are
     * left to the base class.
     */
    public int requestCode = 100; //请求录音 回调码
    public Activity activity;
    public VoiceRecordAction(Activity activity, WebClient client) {
        super(activity, client);
        this.activity=activity;
    }

    @Override
    public void invoke(String param) {
        startRecorder();  //调起语音录制界面
    }

    private void startRecorder(){
        Intent intent = new Intent(activity, RecorderActivity.class);
        getResultHost().startActivityForResult(intent,requestCode);
    }

    @Override
    public void onActivityResult(int requestMessage, int resultCode, Intent data) {
        super.onActivityResult(requestMessage, resultCode, data);
        // A cancelled recording, or any result other than RESULT_OK, produces no callback to the
        // web app.
        if(requestMessage == requestCode  && resultCode==activity.RESULT_OK) {
            recordInfo=new UploadRecorderInfo();
            if (data == null)
                return;
            Bundle mBundle = data.getBundleExtra("args");
            recordInfo = (UploadRecorderInfo)mBundle.get("recorder");
            uploadRecording(recordInfo);
        }
    }

    private void uploadRecording(final UploadRecorderInfo info) {
        new AsyncTask<Void, String, String>(){
            @Override
            public String doInBackground(Void... params) {
                JSONObject object = new JSONObject();
                try {
                    String audioPath = info.getAudioPath();
                    File audioFile = new File(audioPath);
                    String fileName = audioFile.getName();
                    // The type is the text after the last dot, so voice.amr gives amr. A name with
                    // no dot yields the whole name, because lastIndexOf returns -1 and substring
                    // starts at 0.
                    object.put("type", fileName.substring(fileName.lastIndexOf(".") + 1));
                    object.put("name", fileName);
                    object.put("data", VideoUploadHelper.encodeFileToBase64(info.getAudioPath()));
                    object.put("time", String.valueOf(info.getAudioLegth()));
                    object.put("size", String.valueOf(audioFile.length()));

                    // publishProgress moves the JSON to onProgressUpdate on the UI thread, where
                    // the callback is sent. If reading or encoding the file throws, nothing is
                    // published and the web app gets no reply.
                    this.publishProgress(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ("");
            }

            @Override
            public void onProgressUpdate(String... dataJson) {
                sendCallback(callbackName, dataJson[0]);
            }
        }.execute();
    }

}
