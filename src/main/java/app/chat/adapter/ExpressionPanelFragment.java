/*
 * Hosts two emoji panels, a small-smiley panel and a pager of larger expressions, and swaps
 * between them in one container as their tabs are tapped. Both child panels are created in
 * onActivityCreated and receive whatever listener was set before that point. The small panel is
 * shown first. The selected tab is tinted with the chat expression colour and the other tab is
 * turned white.
 */
package app.chat.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import app.base.BaseFragment;

public class ExpressionPanelFragment extends BaseFragment implements View.OnClickListener {

    public View smileTab;
    public View bigSmileTab;
    public SmilePanelFragment smileFragment;
    public ExpressionPagerFragment bigSmileFragment;
    public ExpressionInputCallback listener;

    /**
     * Must be called before onActivityCreated, because the child panels receive the listener only
     * when they are created there.
     */
    public void setListener(ExpressionInputCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        smileFragment = new SmilePanelFragment();
        bigSmileFragment = new ExpressionPagerFragment();
        smileFragment.setListener(listener);
        bigSmileFragment.setListener(listener);
        // commitAllowingStateLoss lets the swap go ahead even after state has been saved, at the
        // cost that it may not be restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, smileFragment).commitAllowingStateLoss();
        smileTab.setBackgroundColor(getResources().getColor(R.color.chat_expression));
        bigSmileTab.setBackgroundColor(Color.WHITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_expression, null);
        bigSmileTab = view.findViewById(R.id.rlBigSmile);
        smileTab = view.findViewById(R.id.rlSmile);
        smileTab.setOnClickListener(this);
        bigSmileTab.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == smileTab) {
            smileTab.setBackgroundColor(getResources().getColor(R.color.chat_expression));
            bigSmileTab.setBackgroundColor(Color.WHITE);
            // The same two child instances are swapped back and forth for as long as this fragment
            // lives.
            getChildFragmentManager().beginTransaction().replace(R.id.fl_container, smileFragment).commitAllowingStateLoss();
        } else if (v == bigSmileTab) {
            bigSmileTab.setBackgroundColor(getResources().getColor(R.color.chat_expression));
            smileTab.setBackgroundColor(Color.WHITE);
            getChildFragmentManager().beginTransaction().replace(R.id.fl_container, bigSmileFragment).commitAllowingStateLoss();
        }
    }
}
