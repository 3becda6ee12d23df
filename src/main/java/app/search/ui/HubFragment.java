/*
 * Hosts a stack of child fragments inside its R.id.fl_container layout and passes back presses and
 * activity results on to them. Children are added or replaced through the child fragment manager.
 * Each is tagged with its own tag, or else its class name, and pushed onto the back stack under
 * that same tag. HubChildFragment children get a reference to this hub right after commit. Back
 * handling relies on tag and entry name being equal: the top entry's name is used to find the
 * visible child, which may consume the press before the hub pops. The bottom entry is never popped
 * here, so the first child stays as the root.
 */
package app.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.util.KeyboardUtils;
import app.util2.SafeRunner;
import app.util2.ThrowingSupplier;

import com.fanzhou.R;

import java.util.List;

/**
 * fragment的容器 :hub 中心 容纳Fragment的Fragment
 * <p>
 * Activity                  Fragment
 * getActivity        getParentFragment
 * getSupportFragmentManager   getChildFragmentManager
 */

public class HubFragment extends BaseFragment {

    /**
     * Asks each added HubChildFragment child to refresh with true. Other child types, and children
     * not currently added, are skipped; a null fragment list does nothing.
     */
    public void refreshChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof HubChildFragment) {
                    HubChildFragment fragment2 = (HubChildFragment) fragment;
                    if (fragment2.isAdded()) {
                        fragment2.refresh(true);
                    }
                }
            }
        }
    }

    /**
     * The tag is used both for the transaction and, when addToBackStack is true, as the back-stack
     * entry name that onBackPressed later looks up.
     */
    public void addFragmentWithAnim(Fragment fragment, @Nullable String tag, boolean addToBackStack,
                                    boolean animation) {
        addFragmentInto(R.id.fl_container, fragment, tag, addToBackStack, animation);
    }

    public void addFragment(Fragment fragment) {
        addFragment(fragment, true);
    }

    /**
     * Falls back to the class name when the fragment has no tag, so every entry pushed here has a
     * non-null name. Two untagged fragments of one class share a tag, and findFragmentByTag then
     * returns only one of them.
     */
    public void addFragment(Fragment fragment, boolean animation) {
        String tag = fragment.getTag();
        if (tag == null) {
            tag = fragment.getClass().getName();
        }
        addFragmentWithAnim(fragment, tag, true, animation);
    }

    public void pushFragment(Fragment fragment) {
        addFragment(fragment);
    }

    public void startFragment(Fragment fragment, boolean animation) {
        addFragment(fragment, animation);
    }

    public void replaceFragment(Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        replaceFragmentInto(R.id.fl_container, fragment, tag, addToBackStack);
    }

    /**
     * Uses the same tag fallback as addFragment and always adds to the back stack.
     */
    public void replaceFragment(Fragment fragment) {
        String tag = fragment.getTag();
        if (tag == null) {
            tag = fragment.getClass().getName();
        }
        replaceFragment(fragment, tag, true);
    }


    /**
     * True only while more than one entry is on the child back stack, matching the pop condition
     * in onBackPressed; any exception during the check yields false.
     */
    @Override
    public boolean canGoBack() {
        return SafeRunner.runOrDefault(false, new ThrowingSupplier<Boolean>() {
            @Override
            public Boolean run() throws Throwable {
                return !isFinishing() && getChildFragmentManager().getBackStackEntryCount() > 1;
            }
        });

    }

    /**
     * 让子fragment也可以接收到onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every child receives every result whatever its request code, so children must ignore
        // codes they did not issue.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the press to the caller.
        if (isFinishing()) return false;
        try {
            FragmentManager supportFragmentManager = getChildFragmentManager();
            int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
            // With one entry or fewer nothing is popped and false is returned. Example: with three
            // entries the top one is at index 2, and its name is the tag it was added with.
            if (backStackEntryCount > 1) {
                FragmentManager.BackStackEntry backStackEntry = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
                Fragment fragment = supportFragmentManager.findFragmentByTag(backStackEntry.getName());
                if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
                    // fragment内部自行处理返回逻辑
                    return true;
                } else {
                    // Pops synchronously, so the stack is already shorter when this returns; the
                    // keyboard is then hidden from whichever view holds focus.
                    supportFragmentManager.popBackStackImmediate();
                    if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the press is reported as unhandled through the final
            // false.
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hub, container, false);
    }

    public void addFragmentInto(@IdRes int viewId, Fragment fragment, @Nullable String tag, boolean addToBackStack, boolean animation) {
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (animation) {
                // Enter slides in from the right while the old child holds; on pop the revealed
                // child holds while the removed one slides out to the right.
                transaction.setCustomAnimations(R.anim.activity_slide_in_right, R.anim.hold, R.anim.hold, R.anim.activity_slide_out_right);
            }
            transaction.add(viewId, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            // commitAllowingStateLoss lets the add go through even after state is saved, though it
            // may then be lost on restore. Commit is asynchronous, so setHub below runs before the
            // child's lifecycle starts.
            transaction.commitAllowingStateLoss();
            if (fragment instanceof HubChildFragment) {
                ((HubChildFragment) fragment).setHub(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFragmentInto(@IdRes int viewId, Fragment fragment, @Nullable String tag, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(viewId, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            // Plain commit, unlike addFragmentInto, so calling this after state is saved throws;
            // the catch below turns that into a printed trace and no replacement.
            transaction.commit();
            if (fragment instanceof HubChildFragment) {
                ((HubChildFragment) fragment).setHub(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
