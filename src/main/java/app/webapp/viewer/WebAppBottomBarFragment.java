/*
 * Web viewer that slides in a bottom bar with back, home and favourite buttons after each page
 * load. The bar's views and the favourite state are looked up once, on the first showBottomBar
 * call that has a URL and a root view. A favourite is keyed by a numeric id derived from the page
 * URL, built the same way for the lookup and for adding or removing. Clicks on the favourite
 * button toggle the stored favourite, then update the flag and icon through setFavouriteState.
 */
package app.webapp.viewer;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.document.RssFavoriteInfo;

import app.favorite.AccountManager2;
import app.net.http2.StringUtils2;
import app.widget.ToastUtils2;

public class WebAppBottomBarFragment extends WebAppViewerFragment implements View.OnClickListener {
    public static final String TAG2 = WebAppBottomBarFragment.class.getSimpleName();
    public boolean favourited;
    public AccountManager2 favoriteManager;
    public ImageView backButton, homeButton, textSizeButton, shareButton, favouriteButton;
    public View bottomBar;


    public static WebAppBottomBarFragment newInstance(WebViewerParams viewerParams) {
        WebAppBottomBarFragment fragment = new WebAppBottomBarFragment();
        attachParams(fragment, viewerParams);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web_app_viewer_with_bar;
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);
        // Runs after every page load, so the bar is shown again and its slide-in replays each
        // time.
        showBottomBar();
    }

    public RssFavoriteInfo buildFavoriteInfo() {
        if (viewerParams.getUrl() == null) {
            return null;
        }
        RssFavoriteInfo rssFavoriteInfo = new RssFavoriteInfo();
        // The id is the absolute value of the URL's hash as a decimal string; for example, a hash
        // of -42 gives "42". showBottomBar derives the same id to test whether the page is already
        // a favourite.
        rssFavoriteInfo.setNewsId("" + Math.abs(viewerParams.getUrl().hashCode()));
        rssFavoriteInfo.setTitle(viewerParams.getTitle());
        rssFavoriteInfo.setDetailUrl(viewerParams.getUrl());
        rssFavoriteInfo.setResourceType(viewerParams.getFavoritesType());
        return rssFavoriteInfo;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivTextSize) {

        } else if (v.getId() == R.id.ivFavourites) {
            // favoriteManager and favouriteButton are set in showBottomBar, which also attaches
            // this listener, so a click cannot arrive before them.
            if (favourited) {
                favoriteManager.removeFavorite(buildFavoriteInfo());
                setFavouriteState(false);
            } else {

                // Adding needs a non-empty URL; removing does not check, and buildFavoriteInfo
                // returns null for a null URL.
                if (!StringUtils2.isEmpty(viewerParams.getUrl())) {
                    favoriteManager.addFavorite(buildFavoriteInfo());
                    setFavouriteState(true);
                } else {
                    ToastUtils2.showToast(getActivity(),"内容为空，暂不支持收藏");
                }
            }
        }
    }

    public void showBottomBar() {
        // A blank URL, a missing root view or a layout without bottom_bar leaves the bar hidden.
        if (viewerParams.getUrl() == null || viewerParams.getUrl().trim().equals("")) {
            return ;
        }
        if(this.rootView == null){
            return;
        }
        // The view lookups and the initial favourite state run only once; later calls reuse the
        // cached views and flag.
        if(this.bottomBar == null){
            this.bottomBar = this.rootView.findViewById(R.id.bottom_bar);
            if(this.bottomBar == null){
                return;
            }
            textSizeButton = (ImageView) this.bottomBar.findViewById(R.id.ivTextSize);
            textSizeButton.setOnClickListener(this);
            shareButton = (ImageView) this.bottomBar.findViewById(R.id.ivShare);
            shareButton.setOnClickListener(this);
            favouriteButton = (ImageView) this.bottomBar.findViewById(R.id.ivFavourites);
            favouriteButton.setOnClickListener(this);
            backButton = (ImageView) this.bottomBar.findViewById(R.id.ivBarBack);
            homeButton = (ImageView) this.bottomBar.findViewById(R.id.ivBarHome);
            String newsId = "" + Math.abs(viewerParams.getUrl().hashCode());
            favoriteManager = AccountManager2.getInstance();
            if (favoriteManager.isFavorite(newsId)) {
                favourited = true;
                favouriteButton.setImageResource(R.drawable.rss_collected);
            } else {
                favourited = false;
                favouriteButton.setImageResource(R.drawable.rss_uncollected);
            }
        }

        // The back and home listeners are reattached on every call.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(viewerParams.getHomeAction());
                // CLEAR_TOP with SINGLE_TOP brings an existing home activity to the front and
                // drops the screens above it, instead of starting another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                String homeBroadcastAction = viewerParams.getHomeBroadcastAction();
                // The extra broadcast is sent only when the params name one.
                if (!StringUtils2.isEmpty(homeBroadcastAction)) {
                    getActivity().sendBroadcast(new Intent(homeBroadcastAction));
                }
            }
        });
        this.bottomBar.setVisibility(View.VISIBLE);
        this.bottomBar.startAnimation(AnimationUtils.loadAnimation(this.bottomBar.getContext(), R.anim.slide_in_bottom));
    }

    public void setFavouriteState(boolean status) {
        // Keeps the flag, icon and toast in step. Callers change the stored favourite themselves
        // before calling.
        if (status) {
            favourited = true;
            favouriteButton.setImageResource(R.drawable.rss_collected);
            ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.message_add_to_favorite));
        } else {
            favourited = false;
            favouriteButton.setImageResource(R.drawable.rss_uncollected);
            ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.message_remove_from_favorite));
        }
    }
}
