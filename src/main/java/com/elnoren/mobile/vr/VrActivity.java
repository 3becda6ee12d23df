/*
 * Shows a VR view screen: onCreate inflates the layout, then initView wires the back button, takes
 * the title from the "args" bundle and adds a VrViewFragment that receives that same bundle as its
 * arguments. A TouchEventHandler set through setTouchEventHandler sees every touch event before
 * normal dispatch runs.
 */
package com.elnoren.mobile.vr;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.lifecycle.BaseActivity;
import base.core.module.vr.VrViewFragment;
import app.net.http2.StringUtils3;

public class VrActivity extends BaseActivity {
    public TextView tvTitle;
    public Button btnLeft;
    public TouchEventHandler touchEventHandler;

    /**
     * Without an "args" bundle the title stays "vr" and no fragment is added. The lookup in
     * flContainer keeps a second VrViewFragment from being added when the fragment manager has
     * already restored one after the activity was recreated.
     */
    private void initView() {
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.btnLeft = (Button) findViewById(R.id.btnLeft);
        this.tvTitle.setText("vr");
        this.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VrActivity.this.finish();
            }
        });
        Bundle extras = getIntent().getBundleExtra("args");
        if (extras == null) {
            return;
        }
        String title = extras.getString("title");
        if (StringUtils3.isEmpty(title)) {
            title = "vr展示";
        }
        this.tvTitle.setText(title);
        if (getSupportFragmentManager().findFragmentById(R.id.flContainer) != null) {
            return;
        }
        VrViewFragment vrViewFragmnet = new VrViewFragment();
        vrViewFragmnet.setArguments(extras);
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, vrViewFragmnet).commitAllowingStateLoss();
    }

    public void setTouchEventHandler(TouchEventHandler touchEventHandler) {
        this.touchEventHandler = touchEventHandler;
    }

    /**
     * The handler is only notified. The event always continues to super.dispatchTouchEvent,
     * whatever onTouch returns.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.touchEventHandler != null) {
            this.touchEventHandler.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_view);
        initView();
    }

    public interface TouchEventHandler {
        boolean onTouch(MotionEvent motionEvent);
    }
}
