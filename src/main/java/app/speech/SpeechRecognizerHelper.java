/*
 * Runs cloud speech recognition on audio that the app writes in, rather than audio the SDK reads
 * from the microphone itself. startListening sets up the SDK, creates a fresh recognizer,
 * configures it and starts it; writeAudio then passes buffers to it, and stopListening ends the
 * session. All three work on the shared instance's recognizer field.
 */
package app.speech;

import android.content.Context;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

public class SpeechRecognizerHelper {
    public static SpeechRecognizerHelper INSTANCE = new SpeechRecognizerHelper();

    public SpeechRecognizer recognizer;

    public static SpeechRecognizerHelper getInstance() {
        return INSTANCE;
    }

    public void startListening(Context context, RecognizerListener listener) {
        startRecognizer(context, listener);
    }

    /**
     * initUtility runs before createRecognizer, so the SDK is set up before any recognizer is made
     * from it.
     */
    private void startRecognizer(Context context, RecognizerListener listener) {
        Context application = context.getApplicationContext();
        SpeechInit.initUtility(application);

        // 语音识别 不使用UI
        // 创建SpeechRecognizer对象
        recognizer = SpeechRecognizer.createRecognizer(context, null);
        // 不使用云端语法
        recognizer.setParameter("cloud_grammar", null);
        // 设置 听写 领域
        recognizer.setParameter("subject", null);
        // 设置 结果格式
        recognizer.setParameter("result_type", "plain");
        // 设置 识别引擎
        recognizer.setParameter("engine_type", "cloud");
        // 识别语言
        recognizer.setParameter("language", "zh_cn");
        // 使用普通话
        recognizer.setParameter("accent", "mandarin");
        // 设置前端点静音时间，单位为毫秒
        recognizer.setParameter("vad_bos", "60000");
        // 设置后端点静音时间，单位为毫秒
        recognizer.setParameter("vad_eos", "60000");
        recognizer.setParameter("asr_ptt", "1");
        // 通过 writeAudio 方式直接写入录音音频的数据，设置为 -1
        recognizer.setParameter("audio_source", "-1");
        // 音频采样率设置 8000
        recognizer.setParameter("sample_rate", "8000");
        recognizer.setParameter("asr_dwa", "1");

        // 开始识别语音
        recognizer.startListening(listener);
    }
    
    /**
     * Does nothing until startListening has created a recognizer. Buffers should be 8000 Hz 16-bit
     * PCM to match the sample_rate set above, which is what AudioRecorder produces.
     */
    public void writeAudio(byte[] buffer) {
        if (recognizer != null && buffer != null) {
            recognizer.writeAudio(buffer, 0, buffer.length);
        }
    }

    /**
     * Ends the session; the recognizer stays in the field and is replaced on the next
     * startListening.
     */
    public void stopListening() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }
}
