/*
 * Shared Roboguice fragment base that resolves resources and views through its host activity,
 * launches fragments inside a container activity, and watches root layout changes to track the
 * soft keyboard. onAttach caches the host and sets the keyboard threshold, onActivityCreated
 * registers the layout listener, and onViewCreated makes the root consume touches. keyboardVisible
 * is set by onLayoutChange and is the state shared with the keyboard helpers, which also rely on
 * the cached activity.
 */
package app.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.core.FragmentContainerActivity;

import java.lang.reflect.Field;

import app.net.http2.DisplayUtils;
import app.base.util.ViewFinder;
import roboguice.fragment.RoboFragment;

/**
 * 基础的fragment
 **/
@Deprecated
public class BaseFragment extends RoboFragment implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * These lookups go through the host activity and so are meant for an attached fragment.
     */
    public int getResourceId(String id) {
        return ResourceUtils.getResourceId(getActivity(), id);
    }

    public int getLayoutId(String layoutName) {
        return ResourceUtils.getLayoutId(getActivity(), layoutName);
    }

    public int getStringId(String stringName) {
        return ResourceUtils.getStringId(getActivity(), stringName);
    }

    public int getColorId(String resName) {
        return ResourceUtils.getColorId(getActivity(), resName);
    }

    public int getDimenId(String resName) {
        return ResourceUtils.getDimenId(getActivity(), resName);
    }

    public int getDrawableId(String resName) {
        return ResourceUtils.getDrawableId(getActivity(), resName);
    }

    public int getAnimId(String resName) {
        return ResourceUtils.getAnimId(getActivity(), resName);
    }

    public <T extends View> T findViewById(int id) {
        // Searches from the host activity rather than from this fragment's own view.
        return ViewFinder.findViewById(getActivity(), id);
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public <T extends View> T findViewIn(View source, int id) {
        return ViewFinder.findViewIn(source, id);
    }

    /**
     * 启动activity
     */
    @Override
    public void startActivity(Intent intent) {
        // Goes through the fragment's own startActivityForResult with request code 0, so any
        // result is routed back to this fragment's onActivityResult.
        super.startActivityForResult(intent, 0);
    }

    /**
     * 启动fragment
     */
    public void startFragment(Intent intent) {
        startFragmentForResult(intent, 0);
    }

    /**
     * activity or fragment startForResult
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        // When detached, the intent is still rewritten but nothing is launched. Code 0 uses a
        // plain start. Any other code goes to the host activity's startActivityForResult, so the
        // result arrives at the activity, not at this fragment.
        if (getActivity() != null) {
            if (requestCode != 0) {
                getActivity().startActivityForResult(intent, requestCode);
            } else {
                getActivity().startActivity(intent);
            }
        }
    }

    public boolean canGoBack() {
        return false;
    }

    /** The back key: true when this fragment handled it itself. */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 判断fragment对应的activity是否已经销毁
     */
    public boolean isFinishing() {
        // Any one of these makes the fragment unfit for UI work: no host, a finishing host, a
        // detached fragment, or one that is not added.
        if (getActivity() == null || getActivity().isFinishing() || isDetached() || !isAdded()) {
            return true;
        }
        return false;
    }

    public FragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        // One fifth of the screen height; on a screen 1920 px tall, the threshold is 384 px.
        keyboardThreshold = DisplayUtils.getScreenHeight(activity) / 5;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            // Registered on the root view so that onLayoutChange sees the root's bottom edge move.
            getView().addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //防止点击事件穿透
        view.setOnTouchListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清除子FragmentManager引用
        try {
            // If the field cannot be found or set, the error is printed and detach still completes
            // normally.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true consumes every touch that reaches the root and was not handled by a child.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //防止点击事件穿透
        return true;
    }

    public boolean keyboardVisible = false;
    public int keyboardThreshold = 0;

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Example with a threshold of 384: a bottom moving from 1800 to 1000 shrinks by 800, so the
     * keyboard counts as shown, and moving from 1000 back to 1800 counts as hidden. A zero bottom,
     * as on first layout, and any change of 384 or less leave the state alone. The hooks fire on
     * every qualifying change, even when the state was already the same.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 布局底部变化超过阈值时视为软键盘弹出或收起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
            keyboardVisible = true;
            this.onKeyboardShown();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) {
            keyboardVisible = false;
            this.onKeyboardHidden();
        }
    }

    public void onKeyboardShown() {

    }

    public void onKeyboardHidden() {

    }

    public void hideKeyboard() {
        // Uses the activity cached in onAttach, so it must not be called before attach.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imr = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imr = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED requests the keyboard even when the user did not open it explicitly.
        imr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
