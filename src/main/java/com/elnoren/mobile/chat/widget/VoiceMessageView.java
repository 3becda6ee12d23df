/*
 * Lays out a speaker icon and a length label side by side. setEmMessage writes the recording's
 * length followed by a double quote into the label, and getText reads that label back.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

/**
 * The bubble of a voice message: the speaker icon and the length of the recording.
 */
public class VoiceMessageView extends LinearLayout {
    public ImageView voiceIcon;
    public TextView voiceTextView;

    public VoiceMessageView(Context context) {
        this(context, null);
    }

    public VoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        voiceIcon = new ImageView(context);
        voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing_f3);
        addView(voiceIcon);
        voiceTextView = new TextView(context);
        addView(voiceTextView);
    }

    /** Shows the length of the message's recording, e.g. 12". */
    public void setEmMessage(EMMessage message) {
        // A body that is not a voice body counts as length 0, so it shows 0".
        int length = message.getBody() instanceof EMVoiceMessageBody ? ((EMVoiceMessageBody) message.getBody()).getLength() : 0;
        voiceTextView.setText(length + "\"");
    }

    /**
     * Returns whatever setEmMessage last wrote. Before the first call, that is the label's empty
     * starting text.
     */
    public String getText() {
        return voiceTextView.getText().toString();
    }
}
