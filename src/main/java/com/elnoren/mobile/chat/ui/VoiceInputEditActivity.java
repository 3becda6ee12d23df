package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Corrects the text recognized from voice input (extra "editContent"); done hands the edited text back under the
 * same name (RESULT_OK), back leaves it as it was.
 */
public class VoiceInputEditActivity extends FragmentActivity {

    public EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        editText.setText(getIntent().getStringExtra("editContent"));
        editText.setSelection(editText.getText().length());
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("editContent", editText.getText().toString()));
            finish();
        });
        root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }
}
