/*
 * Hosts a stack of child fragments in its own container and lets back presses walk that stack.
 * Fragments are added or replaced through the child fragment manager, by default under a tag and
 * back stack name taken from the fragment's tag or class name. Back handling first offers the
 * press to the top child, then pops the stack, and leaves the last remaining entry to the host.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.R;

import app.core.util.KeyboardUtils;

/**
 * 此类中的Fragment添加时适用FragmentTransaction,而不是Activity或Fragment中的FragmentManager进行添加
 */
public class FragmentHubFragment extends WeakHandlerFragment implements BackNavigable {

    @Override
    public boolean canGoBack() {
        if (!isAdded()) {
            return false;
        }

        try {
            // The first entry is kept as the root, so going back needs at least two entries.
            return getChildFragmentManager().getBackStackEntryCount() > 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (!isAdded()) {
            return false;
        }
        try {
            FragmentManager manager = getChildFragmentManager();
            int backStackCount = manager.getBackStackEntryCount();
            if (backStackCount > 1) {
                FragmentManager.BackStackEntry backStackEntry = manager.getBackStackEntryAt(backStackCount - 1);
                // The top entry's name is used as a fragment tag. This works because the add and
                // replace helpers use one string for both; a fragment added under a different name
                // is not found here and is simply popped.
                Fragment currentFragment = manager.findFragmentByTag(backStackEntry.getName());
                if (currentFragment instanceof BackNavigable) {
                    if (((BackNavigable) currentFragment).onBackPressed()) {
                        return true;
                    }
                }
                // Pops synchronously, so the count is already lower when this returns, then hides
                // the keyboard for whichever view has focus.
                manager.popBackStackImmediate();

                Activity activity = getActivity();
                if(activity != null){
                    KeyboardUtils.hideKeyboard(activity.getCurrentFocus());
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return inflater.inflate(R.layout.cl_fragment_hub,container,false);
    }

    public void addFragment(Fragment fragment){
        addFragment(fragment,true);
    }

    public void addFragment(Fragment fragment,boolean animated){
        String tag = fragment.getTag();
        // Example: a fragment with no tag yet is added under its fully qualified class name, used
        // as both tag and back stack name. This path always adds to the back stack.
        String finalTag = tag == null ? fragment.getClass().getName() : tag;
        addFragment(fragment,finalTag,true,animated);
    }

    public void addFragment(Fragment fragment,@Nullable String tag,boolean addToBackStack,boolean animated){
        addFragmentToContainer(R.id.fragment_container,fragment,tag,addToBackStack,animated);
    }

    public void addFragmentToContainer(@IdRes int containerResId, Fragment fragment,
                                       @Nullable String tag,boolean addToBackStack,boolean animated){
        try{
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if(animated){
                // Enter slides in from the right, exit and pop enter have no animation, and pop
                // exit slides out to the right.
                transaction.setCustomAnimations(R.anim.cl_activity_slide_in_right,R.anim.cl_activity_no_anim,
                        R.anim.cl_activity_no_anim,R.anim.cl_activity_slide_out_right);
            }

            transaction.add(containerResId, fragment,tag);
            if(addToBackStack){
                transaction.addToBackStack(tag );
            }
            // Allowing state loss lets this run after the activity has saved its state. The plain
            // commit in replaceFragmentInContainer throws in that case, and the exception is
            // caught and printed there.
            transaction.commitAllowingStateLoss();

            // The host is attached right after the commit is scheduled, before the transaction
            // itself runs.
            if(fragment instanceof BaseFragment){
                ((BaseFragment) fragment).attachHost(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void replaceFragment(Fragment fragment){
        String tag = fragment.getTag();
        String finalTag = tag == null ? fragment.getClass().getName() : tag;
        replaceFragment(fragment,finalTag,true);
    }


    public void replaceFragment(Fragment fragment,@Nullable String tag,boolean addToBackStack ){
        replaceFragmentInContainer(R.id.fragment_container,fragment,tag,addToBackStack);
    }

    public void replaceFragmentInContainer(@IdRes int containerResId, Fragment fragment,
                                       @Nullable String tag,boolean addToBackStack){
        try{
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Replace removes the fragments already in that container, with no custom animation.
            transaction.replace(containerResId,fragment,tag);
            if(addToBackStack){
                transaction.addToBackStack(tag );
            }
            transaction.commit();

            if(fragment instanceof BaseFragment){
                ((BaseFragment) fragment).attachHost(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
