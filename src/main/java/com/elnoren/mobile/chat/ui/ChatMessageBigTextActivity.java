/*
 * Shows one chat message full screen in an EditText, with emoji text converted by SmileUtils, and
 * closes when the background layout is tapped. onCreate binds the views first and then loads the
 * text passed in the "MessageText" extra. It also turns off the soft keyboard, so focusing the
 * field does not bring it up.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;

import app.lifecycle.BaseActivity;

import java.lang.reflect.Method;

/**
 * 点击文字消息框时，显示大字体
 */
public class ChatMessageBigTextActivity extends BaseActivity implements View.OnClickListener {
	public EditText messageView;
	public RelativeLayout rootLayout;
	public String messageText = "";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmessagebigtext);
		// Views are bound before the text is loaded because loadMessageText writes into
		// messageView.
		initViews();
		loadMessageText();
	}

	/**
	 * 加载聊天内容，并设置EditText的内容不可编辑
	 */
	private void loadMessageText() {
		messageText = getIntent().getExtras().getString("MessageText", "");
		Spannable span = SmileUtils.getSmiledText(this, messageText,0);
		messageView.setText(span);
		setupSoftInput();
	}

	private void initViews() {
		messageView = (EditText) findViewById(R.id.tv_mess_text);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_relativeview);
		rootLayout.setOnClickListener(this);
	}

	/**
	 * 让EditText获得焦点时不弹出软键盘
	 */
	public void setupSoftInput() {
		int sdkVersion = Build.VERSION.SDK_INT;
		// API 10 and below only get TYPE_NULL. Newer versions call setShowSoftInputOnFocus(false)
		// through reflection, and any failure is swallowed, so the keyboard may then still appear.
		if (sdkVersion <= 10) {
			messageView.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(messageView, false);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_relativeview) {
			finish();
		}
	}
}
