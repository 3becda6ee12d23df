/*
 * Toolbar-less web viewer that reloads its page whenever the group supermarket action is
 * broadcast. onActivityCreated builds the WebAppNavigator used for back navigation and registers
 * the receiver on the host activity; onDestroy unregisters it. Back presses walk page history
 * first and only then leave the screen.
 */
package app.webapp.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.capture.task.WebAppNavigator;
import app.download.DownloadStatusUtils;
import permission.BroadcastPermission;

public class WebAppGroupFragment extends WebAppViewerFragment {

    /**
     * Broadcast action that triggers the page reload; senders must hold the permission given at
     * registration.
     */
    public static final String GROUP_SUPERMARKET_ACTION = "com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment";

    public static WebAppViewerFragment newInstance(WebViewerParams viewerParams) {
        WebAppViewerFragment fragment = new WebAppGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", viewerParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean canShowClose() {
        // The close button is shown only past the first page of webAppHelper's history.
        return webAppHelper.isFirstPage() ? false : true;
    }

    public void registerReloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(GROUP_SUPERMARKET_ACTION);
        // Registered on the host activity, so onDestroy has to unregister through that same
        // activity.
        hostActivity.registerReceiver(receiver, filter, BroadcastPermission.getBroadcastPermission(getContext()), null);
    }

    /**
     * Reloads the page when the group supermarket action is broadcast.
     */
    public class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            webClient.reload();
        }
    }

    /**
     * Created together with webAppHelper in onActivityCreated; onDestroy skips unregistering while
     * it is still null.
     */
    public ReloadReceiver receiver;
    public WebAppNavigator webAppHelper;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webAppHelper = new WebAppNavigator(webClient);
        toolbar.setVisibility(View.GONE);

        receiver = new ReloadReceiver();

        registerReloadReceiver();
    }

    @Override
    public boolean onBackPressed() {
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (lastLoadedUrl != null) {
            DownloadStatusUtils.clearStatus(lastLoadedUrl);
            lastLoadedUrl = null;
        }
        // goBack returning false means no history is left, so the press leaves the screen. It is
        // handed to the main tab activity, or the activity finishes unless blockBack is set.
        if (!webAppHelper.goBack()) {
            if (getActivity() instanceof MainTabActivity) {
                getActivity().onBackPressed();
            } else {
                if (!blockBack) {
                    getActivity().finish();
                }
            }
        }
        // Updates the close button only while the fragment is still attached.
        if (isAdded()) {
            if (backHandler.isFirstPage()) {
                setCloseButton(false);
            } else {
                setCloseButton(true);
            }
        }

        // The event is always reported as handled, even when the activity was not finished.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            hostActivity.unregisterReceiver(receiver);
        }
    }

    public void updateLeftAction() {
        if (webAppHelper.isFirstPage()) {
            showLeftAction(R.string.tab_home);
        } else {
            showLeftAction(com.fanzhou.R.string.back);
        }
    }

    public void showLeftAction(int tipResId) {
        toolbar.getLeftWebAction().setActionText(tipResId);
        toolbar.getLeftWebAction().setVisibility(View.VISIBLE);
    }
}
