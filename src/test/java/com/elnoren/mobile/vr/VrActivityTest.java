package com.elnoren.mobile.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.fanzhou.ui.WebClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.webapp.bridge.VrComponent;
import base.core.module.vr.VrViewFragment;

@RunWith(RobolectricTestRunner.class)
public class VrActivityTest {

    /** VR: the page's CLIENT_VR_COMPONENT call opens the VR screen titled by the page, showing the panorama it names. */
    @Test
    public void pageCallOpensVrScreenWithItsPanorama() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        VrComponent protocol = new VrComponent(page, new WebClient(new WebView(page)));
        WebViewerParams params = new WebViewerParams();
        params.setTitle("Campus tour");
        protocol.setParams(params);
        protocol.execute("");
        assertNull(shadowOf(page).getNextStartedActivity());
        protocol.execute("{\"url\":\"http://video-search.example/vr/hall.jpg\"}");

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(VrActivity.class.getName(), opened.getComponent().getClassName());
        VrActivity vr = Robolectric.buildActivity(VrActivity.class, opened).setup().get();
        assertEquals("Campus tour", vr.tvTitle.getText().toString());
        VrViewFragment fragment = (VrViewFragment) vr.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        assertNotNull(fragment.panoramaView);
        assertEquals("http://video-search.example/vr/hall.jpg",
                VrViewFragment.imageAddress(fragment.getArguments().getString("vrParam")));
    }

    /** Without the page's bundle the screen stays a plain "vr" page; a page without a title gets the default one. */
    @Test
    public void missingArgsOrTitleFallBack() {
        VrActivity bare = Robolectric.buildActivity(VrActivity.class, new Intent()).setup().get();
        assertEquals("vr", bare.tvTitle.getText().toString());
        assertNull(bare.getSupportFragmentManager().findFragmentById(R.id.flContainer));

        Bundle args = new Bundle();
        args.putString("vrParam", "http://video-search.example/vr/hall.jpg");
        VrActivity untitled = Robolectric.buildActivity(VrActivity.class, new Intent().putExtra("args", args)).setup().get();
        assertEquals("vr展示", untitled.tvTitle.getText().toString());
    }
}
