/*
 * Activity hosting a bottom-bar web viewer built from the launch intent's params. onCreate reads
 * the params, falling back to plain "url" and "title" extras, and places the fragment in the
 * container only when params exist. Back presses go to the fragment while it has history.
 */
package app.webapp.viewer;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.base.BaseActivity2;
import app.base.ResourceUtils;

public class WebAppViewerActivity2 extends BaseActivity2 {

    public WebAppBottomBarFragment viewerFragment;

    public WebViewerParams viewerParams;

    public WebAppBottomBarFragment createFragment() {
        return WebAppBottomBarFragment.newInstance(viewerParams);
    }
    @Override
    public void finish() {
        super.finish();
        // The exit animations are looked up by resource name after the superclass finish.
        overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "scale_in_left"),
                ResourceUtils.getResourceId(this, "anim", "slide_out_right"));
    }

    @Override
    public void onBackPressed() {
        WebAppViewerFragment fragment = viewerFragment;
        // With no fragment or no history, the default back behaviour applies.
        if (fragment != null && fragment.canGoBack()) {
            viewerFragment.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewwe);

        viewerParams = getIntent().getParcelableExtra("webViewerParams");
        // Without the params object, a non-empty "url" extra is enough to build params. Otherwise
        // no fragment is added and the screen stays empty.
        if (viewerParams == null) { // for compatible
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String title = getIntent().getStringExtra("title");
                viewerParams = new WebViewerParams();
                viewerParams.setUrl(url);
                viewerParams.setTitle(title);
            }
        }

        if (viewerParams != null) {
            viewerFragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(
                    com.fanzhou.R.id.flContainer, viewerFragment).commit();
        }
    }
}
