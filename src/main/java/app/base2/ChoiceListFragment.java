/*
 * Base for list fragments that take part in a choice flow. It stores the ChoiceController, a
 * keyword and a multi-choice flag, reads choiceModel from the fragment arguments on attach, and
 * forwards selection counts to the controller.
 */
package app.base2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.base.BaseFragment;

public class ChoiceListFragment extends BaseFragment implements
        BackHandler {
    public ChoiceController listener;
    public FragmentActivity activity;
    public boolean multiChoice = false;
    public boolean choiceModel = false;
    public String keyword;

    @Override
    public void setCallback(ChoiceController listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        this.activity = getActivity();
        if (args != null) {
            // Stays false when no arguments were supplied or the key is absent.
            choiceModel = args.getBoolean("choiceModel");
        }
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    /**
     * Does nothing when no controller has been set.
     */
    public void notifySelected(int position) {
        if (listener != null) {
            listener.onSelectCountChanged(position);
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
