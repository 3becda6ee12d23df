/*
 * Base for fragments showing a RecyclerView with title bar, loading, reload and no-data views.
 * onCreateView inflates getLayoutRes() and binds the views. onActivityCreated then sets up the
 * empty-list tip and the back button, and hides the title bar when a ChoiceController is already
 * set. Selection counts go to the controller when one is present, and otherwise to the title bar's
 * right button.
 */
package app.base2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.search.widget.SearchBar;

import app.base.util.ViewFinder;
import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.search.ui.BaseFragment3;
import app.media.ButtonStyler;

public class RecyclerListFragment extends BaseFragment3 implements
        BackHandler {

    public TitleBarView titleBar;
    public RecyclerView recyclerView;
    public View loadingView;
    public View reloadView;
    public NoDataTipView noDataTipView;
    public SearchBar searchBar;
    public ChoiceController listener;
    public String keyword;
    public FragmentActivity activity;

    /**
     * Subclasses may return another layout, but it must contain views with the ids that initViews
     * looks up.
     */
    public int getLayoutRes() {
        return R.layout.fragment_data_list_recycler_loader;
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
        // The RecyclerView is looked up under the listView id, so the layout must place a
        // RecyclerView there or the cast fails.
        recyclerView = (RecyclerView) ViewFinder.findView(view, R.id.listView);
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
                onBackPressed();
            }
        });
        // setCallback has to run before this point for the title bar to be hidden.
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

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
