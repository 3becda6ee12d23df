/*
 * Builds the live room's introduction tab in code, with no layout file: a scroll view around one
 * vertical column that holds the live's title above its introduction text, both read from the
 * LiveParams argument.
 */
package app.live.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.live.LiveParams;

import app.search.ui.BaseFragment;

/**
 * Introduction tab of the live room: the live's title and its introduction text (argument
 * "liveParams").
 */
public class LiveIntroFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, or without a LiveParams under "liveParams", this throws a
        // NullPointerException.
        LiveParams liveParams = getArguments().getParcelable("liveParams");
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels and truncated; at a density of 2.0 that is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(getContext());
        // The one-argument setTextSize takes sp, so the title is 17 sp, and the introduction keeps
        // the default size.
        titleView.setTextSize(17);
        titleView.setText(liveParams.getLiveTitle());
        TextView introView = new TextView(getContext());
        introView.setText(liveParams.getLiveIntroduce());
        content.addView(titleView);
        content.addView(introView);
        scrollView.addView(content);
        return scrollView;
    }
}
