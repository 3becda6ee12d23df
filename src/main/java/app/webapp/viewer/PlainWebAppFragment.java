/*
 * Web viewer with a visible toolbar whose back button walks page history before leaving.
 * Navigation state comes from a WebAppNavigator built over webClient in onActivityCreated.
 * canShowClose, updateLeftAction and onBackPressed all read that navigator, so they need that step
 * to have run first.
 */
package app.webapp.viewer;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.capture.task.WebAppNavigator;
import app.download.DownloadStatusUtils;

public class PlainWebAppFragment extends WebAppViewerFragment {
    public String tag = PlainWebAppFragment.class.getSimpleName();

    public static WebAppViewerFragment newInstance(WebViewerParams viewerParams) {
        WebAppViewerFragment fragment = new PlainWebAppFragment();
        Bundle args = new Bundle();
        // The params travel in the fragment arguments under the "webViewerParams" key, which
        // survive fragment re-creation.
        args.putParcelable("webViewerParams", viewerParams);
        fragment.setArguments(args);
        return fragment;
    }

    public void showLeftAction(int tipResId) {
        toolbar.getLeftWebAction().setActionText(tipResId);
        toolbar.getLeftWebAction().setVisibility(View.VISIBLE);
    }

    @Override
    public boolean canShowClose() {

        // The close button is offered only once the user has moved past the first page.
        return  backHandler.isFirstPage() ? false : true;
    }

    public void updateLeftAction(){
        if (backHandler.isFirstPage()) {
            // On the first page the left action shows a home label; deeper pages get a back label.
            showLeftAction(R.string.tab_home);
        } else {
            showLeftAction(com.fanzhou.R.string.back);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backHandler = new WebAppNavigator(webClient);
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        if (bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        if (lastLoadedUrl != null) {
            // Forgets the download status of the page being left before navigating away.
            DownloadStatusUtils.clearStatus(lastLoadedUrl);
            lastLoadedUrl = null;
        }

        if (backHandler.canGoBack()) {
            // With POST fields, stepping back reloads the content instead of popping history.
            if (viewerParams != null && viewerParams.getPostFields() != null) {
                reloadContent();
            } else {
                backHandler.goBack();
            }
        } else {
            // Inside the main tab screen, the back press goes to that activity rather than
            // finishing it.
            if (getActivity() instanceof MainTabActivity) {
                getActivity().onBackPressed();
            } else {
                if (!blockBack) {
                    getActivity().finish();
                    // Finishing returns at once, so the close-button update and the audio pause
                    // below are skipped.
                    return true;
                }
            }
        }
        // The close button follows page depth only while the fragment is still attached.
        if (isAdded()) {
            if (backHandler.isFirstPage()) {
                setCloseButton(false);
            } else {
                setCloseButton(true);
            }
        }
        pauseAudio();
        return true;
    }

}
