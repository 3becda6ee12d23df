package com.elnoren.mobile.push;

import android.os.Bundle;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.messagecenter.MessageBody;
import com.elnoren.mobile.messagecenter.MessageProfile;

import app.base.BaseActivity2;
import message.store.MessageBodyLoader;

/**
 * Opens a message-centre message from a push ("pushMessage"): shows its title while its body
 * loads from the server, then the body (or why it could not be had).
 */
public class LoadingMessageBodyDlg extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageProfile profile = (MessageProfile) getIntent().getSerializableExtra("pushMessage");
        if (profile == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(profile.getTitle() != null ? profile.getTitle() : profile.getCataname());
        final ProgressBar progress = new ProgressBar(this);
        final TextView body = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(body);
        root.addView(title);
        root.addView(progress);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        new MessageBodyLoader(this, profile).loadBodyAsync(new app.async.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progressValue) {
            }

            @Override
            public void onPostExecute(Object result) {
                if (isFinishing()) {
                    return;
                }
                progress.setVisibility(ProgressBar.GONE);
                if (result instanceof MessageBody) {
                    String text = ((MessageBody) result).getBody();
                    body.setText(text == null ? "" : Html.fromHtml(text));
                } else {
                    body.setText(String.valueOf(result));
                }
            }
        });
    }
}
