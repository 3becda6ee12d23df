package com.elnoren.mobile.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.base.AppContext;
import app.lifecycle.AppInfo2;
import app.lifecycle.AppManager;

/**
 * A web app opens in the viewer the way the program opens one (WebAppViewerActivity with its WebViewerParams)
 * and shows the page under its toolbar, and the page's client protocol calls (jsBridge postNotification) reach their handlers through the protocol table:
 * one restyles the viewer's toolbar, one answers the page; an unknown name changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppViewerJobTest {

    @Before
    public void app() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppManager.initialize(RuntimeEnvironment.getApplication(), new AppInfo2.Builder().build());
    }

    @Test
    public void pageProtocolCallsReachTheirHandlers() {
        // as the course library opens a page (TeacherResourceFragment.openWebPage)
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://mooc1-api.coursehub.example/page/index.html");
        params.setUseClientTool(1);
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        Intent opened = shadowOf(opener).getNextStartedActivity();

        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = viewer.fragment.getRootView().findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals(params.getUrl(), page.getLastLoadedUrl());
        // the page is laid out under the viewer's toolbar (a WebView under the test runner keeps a 0 frame, so the
        // page is read from its measure and from the refresh layout that holds it)
        WebToolbar bar = viewer.fragment.getRootView().findViewById(R.id.title);
        View pageArea = (View) webView.getParent();
        assertTrue(webView.isShown() && webView.getMeasuredHeight() > 0 && pageArea.getHeight() > 0);
        int[] pageAt = new int[2];
        int[] barAt = new int[2];
        pageArea.getLocationInWindow(pageAt);
        bar.getLocationInWindow(barAt);
        assertTrue(pageAt[1] >= barAt[1] + bar.getHeight());
        WebAppViewerFragment.JsInterfaceBridge bridge =
                (WebAppViewerFragment.JsInterfaceBridge) page.getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);

        bridge.postNotification("CLIENT_TOOLBAR_COLOR", "{\"barBgColor\":\"#336699\",\"titleColor\":\"#FFFFFF\"}");
        shadowOf(Looper.getMainLooper()).idle();
        WebToolbar toolbar = viewer.fragment.getRootView().findViewById(R.id.title);
        assertEquals(0xFF336699, ((ColorDrawable) toolbar.getBackground()).getColor());

        bridge.postNotification("CLIENT_STATUS_BAR_HEIGHT", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:jsBridge.trigger('CLIENT_STATUS_BAR_HEIGHT', {\"height\":"));

        String before = page.getLastLoadedUrl();
        bridge.postNotification("CLIENT_NO_SUCH_PROTOCOL", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, page.getLastLoadedUrl());
        assertEquals(2, viewer.fragment.jsHandlerRegistry.getProtocols().size());
    }

    /** A page's "chat with" (CLIENT_SEND_AFFAIR) that gives only the chat id, no message, opens that chat. */
    @Test
    public void aPageOpensAChatByItsId() {
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://mooc1-api.coursehub.example/page/index.html");
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = viewer.fragment.getRootView().findViewById(R.id.webView);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_SEND_AFFAIR", "{\"chatid\":\"84031\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("84031", chat.getStringExtra("imUsername"));
    }

    /** A page that names itself (CLIENT_TOOLBAR_TITLE) gets that title over it. */
    @Test
    public void aPageSetsItsTitle() {
        FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://mooc1-api.coursehub.example/page/index.html");
        opener.startActivity(new Intent(opener, WebAppViewerActivity.class).putExtra("webViewerParams", params));
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = viewer.fragment.getRootView().findViewById(R.id.webView);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(webView).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME))
                .postNotification("CLIENT_TOOLBAR_TITLE", "{\"webTitle\":\"Chapter 3 quiz\"}");
        shadowOf(Looper.getMainLooper()).idle();
        WebToolbar toolbar = viewer.fragment.getRootView().findViewById(R.id.title);
        assertEquals("Chapter 3 quiz", toolbar.getTitleView().getText().toString());
    }
}
