/*
 * Builds a vertical bubble: a head row with a speaker icon and a length label, and the transcript
 * below it. bind writes the length in seconds with a trailing double quote into the label, and the
 * given text into the transcript view.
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
 * The bubble of a voice message shown with its transcript: the speaker icon, the length, and the
 * recognised text.
 */
public class VoiceTextMessageView extends LinearLayout {
    public ImageView voiceIcon;
    public TextView lengthText;
    public TextView contentText;

    public VoiceTextMessageView(Context context) {
        this(context, null);
    }

    public VoiceTextMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout head = new LinearLayout(context);
        voiceIcon = new ImageView(context);
        voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing_f3);
        head.addView(voiceIcon);
        lengthText = new TextView(context);
        head.addView(lengthText);
        addView(head);
        contentText = new TextView(context);
        addView(contentText);
    }

    public void bind(EMMessage message, String text) {
        // A body that is not a voice body counts as length 0. Otherwise a length of 7 shows as 7".
        int length = message.getBody() instanceof EMVoiceMessageBody ? ((EMVoiceMessageBody) message.getBody()).getLength() : 0;
        lengthText.setText(length + "\"");
        // A null text shows an empty transcript, because TextView treats null as empty.
        contentText.setText(text);
    }
}
