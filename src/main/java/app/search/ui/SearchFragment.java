package app.search.ui;

import android.widget.Button;

import app.choice.BackHandler;
import app.choice.ChoiceController;
import app.core.util.KeyboardUtils;
import app.media.ButtonStyler;

import com.elnoren.library.widget.ActionView;

/**
 * Holds the search keyword and an optional ChoiceController. Once a controller is set, styling
 * goes through it and the given view is ignored.
 */
public class SearchFragment extends BaseFragment implements BackHandler {

    public String keyword;
    public ChoiceController callback;
    public boolean attached = false;

    public void refresh() {
        if (callback != null) {
            callback.refresh();
        }
    }

    @Override
    public void onReset(){}

    @Override
    public void setCallback(ChoiceController callback) {
        this.callback = callback;
        // attached is only ever set to true here; setting a null callback later leaves it true.
        if (callback != null) {
            this.attached = true;
        }
    }

    /** Hides the search box's soft keyboard, e.g. before a tap opens another screen. */
    public void closeSearchInput() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** The number picked: told to the host when one is attached, else shown on the given button. */
    public void updateConfirmButtonText(Button button, int count) {
        if (callback != null) {
            callback.onSelectCountChanged(count);
        } else if (button != null) {
            ButtonStyler.updateCount(getActivity(), button, count);
        }
    }

    /** The choice is confirmed: the host (if any) ends its search; subclasses hand back their choice. */
    public void onConfirm() {
        if (callback != null) {
            callback.finishSearch();
        }
    }

    public void setButtonStyle(Button button, int classType) {
        if (callback != null) {
            callback.applyStyle(classType);
        } else if (button != null) {
            ButtonStyler.apply(getActivity(), button, classType);
        }
    }

    public void setActionStyle(ActionView actionView, int classType) {
        if (callback != null) {
            callback.applyStyle(classType);
        } else if (actionView != null) {
            ButtonStyler.apply(getActivity(), actionView, classType);
        }
    }
}
