/*
 * Shows two tabs, people and groups, each backed by a child fragment that is created on first use
 * and then kept added. Switching tabs shows one child and hides the other instead of replacing it,
 * so each list keeps its state. onCreateView inflates the layout and wires the views.
 * onActivityCreated recovers any restored children by their tags and then checks the first tab,
 * and the back button finishes the host activity.
 */
package app.note.detail2;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;

import app.base.BaseFragment;

public class ShieldTabFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public RadioGroup tabGroup;

    public RadioButton peopleTab;
    public RadioButton groupTab;

    public Button backButton;

    public BlockedContactListFragment peopleFragment;

    public ShieldedGroupFragment groupFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's own layout parameters from the XML
        // are not applied.
        View view = inflater.inflate(com.fanzhou.R.layout.dynamic_shield_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        backButton = (Button) view.findViewById(R.id.btnBack);
        tabGroup = (RadioGroup) view.findViewById(com.fanzhou.R.id.rgTabs);
        // The tab group is forced visible whatever the layout declares.
        tabGroup.setVisibility(View.VISIBLE);

        peopleTab = (RadioButton) view.findViewById(com.fanzhou.R.id.rb_tab01);
        peopleTab.setText("人员");

        groupTab = (RadioButton) view.findViewById(com.fanzhou.R.id.rb_tab02);
        groupTab.setText("小组");

        backButton.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the child manager has already restored the children; reuse them.
        peopleFragment = (BlockedContactListFragment) getChildFragmentManager().findFragmentByTag("people");
        groupFragment = (ShieldedGroupFragment) getChildFragmentManager().findFragmentByTag("group");
        // When this changes the checked tab, onCheckedChanged adds or shows the people list, so
        // the screen opens on people.
        tabGroup.check(com.fanzhou.R.id.rb_tab01);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        if (i == com.fanzhou.R.id.rb_tab01) {
            // The selected tab gets a blue fill with white text and the other one the reverse;
            // both branches mirror each other.
            peopleTab.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.blue_0099ff));
            peopleTab.setTextColor(getResources().getColor(R.color.white));

            groupTab.setBackgroundColor(getResources().getColor(R.color.white));
            groupTab.setTextColor(getResources().getColor(com.fanzhou.R.color.blue_0099ff));

            // The first visit adds the list under the tag "people", which onActivityCreated uses
            // to recover it; later visits only show it.
            if (peopleFragment == null) {
                peopleFragment = new BlockedContactListFragment();
                // commitAllowingStateLoss lets the change go through even after state has been
                // saved, at the cost of losing it if the activity is then recreated.
                getChildFragmentManager().beginTransaction().add(com.fanzhou.R.id.rl_fragment, peopleFragment, "people").commitAllowingStateLoss();
            } else {
                getChildFragmentManager().beginTransaction().show(peopleFragment).commitAllowingStateLoss();
            }
            // The other list is hidden only if it was ever created.
            if (groupFragment != null) {
                getChildFragmentManager().beginTransaction().hide(groupFragment).commitAllowingStateLoss();
            }
        } else if (i == com.fanzhou.R.id.rb_tab02) {
            groupTab.setBackgroundColor(getResources().getColor(com.fanzhou.R.color.blue_0099ff));
            groupTab.setTextColor(getResources().getColor(R.color.white));

            peopleTab.setBackgroundColor(getResources().getColor(R.color.white));
            peopleTab.setTextColor(getResources().getColor(com.fanzhou.R.color.blue_0099ff));

            if (groupFragment == null) {
                groupFragment = new ShieldedGroupFragment();
                getChildFragmentManager().beginTransaction().add(com.fanzhou.R.id.rl_fragment, groupFragment, "group").commitAllowingStateLoss();
            } else {
                getChildFragmentManager().beginTransaction().show(groupFragment).commitAllowingStateLoss();
            }
            if (peopleFragment != null) {
                getChildFragmentManager().beginTransaction().hide(peopleFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            // Back closes the whole hosting activity, not just this fragment.
            getActivity().finish();
        }
    }
}
