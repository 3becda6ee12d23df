/*
 * Base for fragments showing a swipeable, searchable ListView with title bar, loading, reload and
 * no-data views. onCreateView inflates getLayoutRes() and binds the views. onActivityCreated
 * prepares the empty-list tip, routes the back button to the activity, calls initSearchList on the
 * list and hides the title bar when a ChoiceController is set. addSearchBar inflates a SearchBar
 * and either hands it to a SearchListView or adds it as a list header. Selection counts go to the
 * controller, or to the title bar's right button when no controller is set.
 */
package app.base2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.fanzhou.R;
import com.fanzhou.widget.SearchListView;
import com.fanzhou.widget.SwipeListView;

import app.base.util.ViewFinder;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.search.ui.BaseFragment3;
import app.media.ButtonStyler;

public class SearchListViewFragment extends BaseFragment3 implements
        BackHandler {

    public TitleBarView titleBar;
    public SwipeListView listView;
    public View loadingView;
    public View reloadView;
    public NoDataTipView noDataTipView;
    public SearchBar searchBar;
    public ChoiceController listener;
    @Deprecated
    public String legacyKeyword;
    public String keyword;
    public FragmentActivity activity;

    public void setupSearchBar() {
        // Passes false, so the bar is always added as a plain list header.
        addSearchBar(false);
    }

    /**
     * Resolved from the imported com.fanzhou.R, like every resource id in this class.
     */
    public int getLayoutRes() {
        return R.layout.fragment_data_list_loader;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onListChanged();
        }
    }

    @Override
    public void setCallback(ChoiceController listener) {
        this.listener = listener;
    }

    public void initViews(View view) {
        titleBar = (TitleBarView) ViewFinder.findView(view, R.id.viewTitleBar);
        listView = (SwipeListView) ViewFinder.findView(view, R.id.listView);
        loadingView = ViewFinder.findView(view, R.id.viewLoading);
        reloadView = ViewFinder.findView(view, R.id.viewReload);
        noDataTipView = (NoDataTipView) ViewFinder.findView(view, R.id.vg_no_list_tip);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTipView.initTip();
        noDataTipView.setTipText(getString(R.string.has_no_data));
        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is checked for null because the click can arrive after the fragment
                // has been detached.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        listView.initSearchList();
        if (listener != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutRes(), null);
        initViews(rootView);
        return rootView;
    }

    public void addSearchBar(boolean isSearchListView) {
        // 添加搜索条
        searchBar = (SearchBar) LayoutInflater.from(activity).inflate(
                R.layout.search_bar_normal, null);
        // Casting through Object lets the list be tested and cast as a SearchListView despite its
        // declared SwipeListView type. With the flag off, or any other list type, the bar becomes
        // an ordinary header.
        if (isSearchListView && (Object) listView instanceof SearchListView) {
            ((SearchListView) (Object) listView).addSearchBar(searchBar);
        } else {
            listView.addHeaderView(searchBar);
        }
    }

    @Override
    public void setKeyword(String keyword) {
        // Both keyword fields receive the same value.
        legacyKeyword = keyword;
        this.keyword = keyword;
    }

    @Override
    public void onReset() {

    }

    /**
     * With a controller, the count goes to it; without one, ButtonStyler updates the title bar's
     * right button with the count.
     */
    public void notifySelected(int position) {
        if (listener != null) {
            listener.onSelectCountChanged(position);
        } else {
            FragmentActivity activity = getActivity();
            ButtonStyler.updateTitleButton(activity, titleBar.btnRight, position);
        }
    }
}
