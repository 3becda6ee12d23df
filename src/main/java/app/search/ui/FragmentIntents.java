/*
 * Turns an explicit intent whose component names a fragment class into one that starts a container
 * activity, and starts it from a fragment, an activity or a plain context. The intent is changed
 * in place: its component is swapped for the container activity, and the fragment's class name
 * moves into the "fragment" extra. The checked variants load the fragment class by reflection to
 * pick one of two container activities. The swipe-back variants skip that check and always target
 * SwipeBackFragmentContainerActivity. Every method reads intent.getComponent(), so callers must
 * pass an intent built with an explicit component naming the fragment class.
 */
package app.search.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import app.base.ActivityAnim;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * 通过容器 Activity 启动 Fragment 的工具方法
 */
@Deprecated
public class FragmentIntents {
    /**
     * 隐式启动fragment
     *
     * @param intent      隐式intent,直接使用fragment的带点名就行，不需要加上其它东西
     */
    public static void startFragmentForResult(Fragment fragment, Intent intent, int requestCode) {
        try {
            ComponentName componentName = intent.getComponent();
            // Class.forName resolves the name with this class's loader. A name that cannot be
            // loaded throws ClassNotFoundException, which the catch below handles, so no activity
            // is started.
            Class<?> fragmentCls = Class.forName(componentName.getClassName());
            // app.base.BaseFragment subclasses go to the core container; all other fragments go to the app
            // container. Both containers get the fragment class name in the "fragment" extra.
            if (app.base.BaseFragment.class.isAssignableFrom(fragmentCls)) {
                intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(componentName.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            // The fragment's class name must be kept here because setClassName above has just
            // overwritten the component. Any extras the caller already put on the intent stay with
            // it.
            intent.putExtra("fragment", componentName.getClassName());
            // The support Fragment routes the result back to this fragment's onActivityResult. For
            // that, requestCode must fit in the lower 16 bits.
            fragment.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            // The failure is only printed. The caller gets no signal that nothing was launched.
            e.printStackTrace();
        }
    }

    /**
     * Starts the fragment named by the intent's component in its container activity, for a result
     * delivered to the given activity.
     */
    public static void startFragmentForResult(Activity activity, Intent intent, int requestCode) {
        try {
            ComponentName componentName = intent.getComponent();
            Class<?> fragmentCls = Class.forName(componentName.getClassName());
            if (app.base.BaseFragment.class.isAssignableFrom(fragmentCls)) {
                intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(componentName.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", componentName.getClassName());
            // Here the result comes back to the activity's own onActivityResult, not to a
            // fragment.
            activity.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startFragment(Context context, Intent intent) {
        try {
            ComponentName componentName = intent.getComponent();
            Class<?> fragmentCls = Class.forName(componentName.getClassName());
            if (app.base.BaseFragment.class.isAssignableFrom(fragmentCls)) {
                intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(componentName.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", componentName.getClassName());
            // Fire-and-forget launch: no request code is used and no result is returned.
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * No reflection happens here, so there is no ClassNotFoundException path. Any class name in
     * the component is forwarded unchecked to the swipe-back container.
     */
    public static void startSwipeBackFragment(Context context, Intent intent) {
        ComponentName componentName = intent.getComponent();
        intent.setClassName(componentName.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        context.startActivity(intent);
    }

    public static void startActivityFragmentForResult(Activity activity, Intent intent, int requestCode) {
        try {
            ComponentName componentName = intent.getComponent();
            Class<?> fragmentCls = Class.forName(componentName.getClassName());
            if (app.base.BaseFragment.class.isAssignableFrom(fragmentCls)) {
                intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
            } else {
                intent.setClassName(componentName.getPackageName(), com.elnoren.mobile.app.FragmentContainerActivity.class.getName());
            }
            intent.putExtra("fragment", componentName.getClassName());
            activity.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startSwipeBackFragmentForResult(Fragment fragment, Intent intent, int requestCode) {
        ComponentName componentName = intent.getComponent();
        intent.setClassName(componentName.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        fragment.startActivityForResult(intent, requestCode);
        // The "animType" extra selects the transition and defaults to 2 when absent.
        // overridePendingTransition applies to the activity start just requested, so it has to run
        // after startActivityForResult. It is skipped when no pair is returned or the fragment has
        // no activity.
        ActivityAnim.AnimPair animPair = ActivityAnim.getEnterAnim(intent.getIntExtra("animType", 2));
        if (animPair != null) {
            Activity context = fragment.getActivity();
            if (null != context) {
                context.overridePendingTransition(animPair.enterAnim, animPair.exitAnim);
            }
        }
    }

    /**
     * Only rewrites the intent. It returns the same instance it was given, for the caller to start
     * later.
     */
    public static Intent wrapSwipeBackIntent(Context context, Intent intent) {
        ComponentName componentName = intent.getComponent();
        intent.setClassName(componentName.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        return intent;
    }

    public static void startSwipeBackActivityForResult(Activity activity,
                                                       Intent intent, int requestCode) {
        ComponentName componentName = intent.getComponent();
        // Same rewrite as wrapSwipeBackIntent. The result is delivered to the activity, and no
        // custom transition is applied.
        intent.setClassName(componentName.getPackageName(), SwipeBackFragmentContainerActivity.class.getName());
        intent.putExtra("fragment", componentName.getClassName());
        activity.startActivityForResult(intent, requestCode);
    }
}
