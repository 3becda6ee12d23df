/*
 * Builds the confirm screen in code from the launching intent's extras and answers the caller
 * through setResult. onCreate stores the texts and pictures in fields, and onClick later packs
 * those same fields into the result, so the two methods share that state. The attachment list is
 * only counted for the summary line. Cancel is wired by id and send by the field reference.
 * onClick tells them apart only by comparing with sendButton, so every other clicked view cancels,
 * and every path ends in finish().
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.fanzhou.common.AlbumItem;

import java.util.ArrayList;
import java.util.List;

import app.lifecycle.BaseActivity;

/**
 * Confirms a share into a chat: shows where it goes (extra "title") and what is sent (attachments,
 * pictures, texts), and lets the user add a message. Sending returns the texts to send ("content",
 * the added message last) and the pictures ("selectedBmp").
 */
public class ShareToChatActivity extends BaseActivity implements View.OnClickListener {
    private EditText messageInput;
    private Button sendButton;
    /**
     * Null when the intent has no "textContent" extra; both onCreate and onClick check for that
     * before using it.
     */
    private ArrayList<String> textContent;
    /**
     * Never null after onCreate, since it is created before the extras are read; it holds only the
     * AlbumItem entries of "pictureList".
     */
    private ArrayList<AlbumItem> pictures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        textContent = intent.getStringArrayListExtra("textContent");
        pictures = new ArrayList<>();
        ArrayList<Parcelable> pictureList = intent.getParcelableArrayListExtra("pictureList");
        if (pictureList != null) {
            // Entries of any other Parcelable type are dropped silently, so both the picture count
            // shown and the list returned on send cover AlbumItems only.
            for (Parcelable p : pictureList) {
                if (p instanceof AlbumItem) {
                    pictures.add((AlbumItem) p);
                }
            }
        }
        List<Parcelable> attachments = intent.getParcelableArrayListExtra("attachment");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: on a screen of density 2.0 this is 32 px, and the cast
        // truncates any fraction.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(17);
        title.setText(intent.getStringExtra("title"));
        root.addView(title);
        TextView summary = new TextView(this);
        StringBuilder text = new StringBuilder();
        if (attachments != null && !attachments.isEmpty()) {
            // Attachments only add to this count line; they are not put into the result on send.
            text.append(getString(R.string.share_to_chat_attachments, attachments.size())).append('\n');
        }
        if (!pictures.isEmpty()) {
            text.append(getString(R.string.share_to_chat_pictures, pictures.size())).append('\n');
        }
        if (textContent != null) {
            for (String s : textContent) {
                text.append(s).append('\n');
            }
        }
        // trim removes the newline left after the last appended line; with nothing to show, the
        // summary is empty.
        summary.setText(text.toString().trim());
        root.addView(summary);
        messageInput = new EditText(this);
        messageInput.setHint(R.string.share_to_chat_message_hint);
        root.addView(messageInput);
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setId(R.id.btnLeft);
        cancel.setText(R.string.comment_cancle);
        cancel.setOnClickListener(this);
        // Width 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(this);
        sendButton.setText(R.string.comment_send_to);
        sendButton.setOnClickListener(this);
        buttons.addView(sendButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            // Copied, so that adding the message never changes textContent itself.
            ArrayList<String> content = textContent != null ? new ArrayList<>(textContent) : new ArrayList<String>();
            // A message of only spaces trims to empty and is not added, so content can be an empty
            // list.
            String message = messageInput.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                content.add(message);
            }
            Intent data = new Intent();
            data.putStringArrayListExtra("content", content);
            data.putParcelableArrayListExtra("selectedBmp", pictures);
            setResult(RESULT_OK, data);
        } else {
            // Reached for the cancel button and for any view other than sendButton.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
