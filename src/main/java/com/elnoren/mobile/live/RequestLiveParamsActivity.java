package com.elnoren.mobile.live;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.lifecycle.BaseActivity;
import app.live.player.LiveLauncher;

/**
 * Opens a live stream named by a link (its "streamName" and "vdoid"): the live screen is started
 * with these as its params and loads the rest of the live itself.
 */
public class RequestLiveParamsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject params = new JSONObject();
        try {
            params.put("streamName", getIntent().getStringExtra("streamName"));
            params.put("vdoid", getIntent().getStringExtra("vdoid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LiveLauncher.launchLiveFromJson(this, params.toString(), "", false, false);
        finish();
    }
}
