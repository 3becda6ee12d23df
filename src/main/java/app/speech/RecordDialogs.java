package app.speech;

import android.content.Context;

import com.elnoren.libspeechrecognizer.widget.RecordPanelView;

import java.io.File;

import speech.wav.ui.RecognizerDialog;

/**
 * Opens a RecognizerDialog whose panel records into the given file for at most maxTime, with
 * listener attached, and returns the dialog already shown.
 */
public class RecordDialogs {
    public static RecognizerDialog showRecordDialog(Context cxt, File wavFile, long maxTime, RecordListener listener) {
        RecognizerDialog dlg = new RecognizerDialog(cxt);
        RecordPanelView panelView = dlg.getPanelView();
        panelView.setAudioRecordFile(wavFile);
        panelView.setMaxRecrodTime(maxTime);
        dlg.setRecognizerListener(listener);
        dlg.show();
        return dlg;
    }

}
