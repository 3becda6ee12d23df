/*
 * Runs cloud speech recognition on an audio file and reports the outcome to a caller-supplied
 * RecognizerListener. One shared instance keeps the most recently created recognizer. Each
 * startListening call initialises the speech library, builds a new recognizer, sets its parameters
 * and starts it, and stopListening stops that latest recognizer.
 */
package app.video.upload;

import android.content.Context;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

import app.base2.BaseManager;
import app.speech.SpeechInit;

public class VoiceRecognizer extends BaseManager
{
    public static VoiceRecognizer instance;

    public SpeechRecognizer recognizer;

    public static VoiceRecognizer getInstance(Context context)
    {
        if (instance == null) {
            instance = new VoiceRecognizer(context.getApplicationContext());
        }
        return instance;
    }

    public VoiceRecognizer(Context context)
    {
        super(context);
    }

    /**
     * Each call replaces the recognizer field, so stopListening can reach only the recognizer from
     * the latest call.
     */
    public void startListening(Context context, String path, RecognizerListener listener)
    {
        //初始化
        SpeechInit.initUtility(context.getApplicationContext());
        // The speech library is initialised on the line above because createRecognizer depends on
        // it.
        recognizer = SpeechRecognizer.createRecognizer(context, null);

        //设置参数

        recognizer.setParameter("cloud_grammar", null);
        //设置识别的场景
        recognizer.setParameter("subject", null);
        //设置结果格式
        recognizer.setParameter("result_type", "plain");
        //设置云端
        recognizer.setParameter("engine_type", "cloud");
        //设置语言
        recognizer.setParameter("language", "zh_cn");
        //设置口音
        recognizer.setParameter("accent", "mandarin");
        //设置语音前端点检测
        recognizer.setParameter("vad_bos", "60000");
        //设置语音后端点检测
        recognizer.setParameter("vad_eos", "60000");
        //设置标点符号
        recognizer.setParameter("asr_ptt", "1");
        // 设置音频来源为外部文件
        recognizer.setParameter("audio_source", "-2");
        // 设置外部文件路径
        recognizer.setParameter("asr_source_path", path);
        // 设置采样率
        recognizer.setParameter("sample_rate", "8000");
        //动态修正语音
        recognizer.setParameter("asr_dwa", "1");
        // Every parameter must be set before this call, which starts the session and delivers
        // results and errors to the listener.
        recognizer.startListening(listener);
    }

    public void stopListening()
    {
        // recognizer stays null until startListening has run once.
        if (recognizer != null) {
            recognizer.stopListening();
        }

    }
}
