/*
 * A base screen that other activities extend, giving them a message bus, status-bar tinting, edge
 * swipe-back and page tracking. Messages go through sendMessage: off the main thread they are
 * posted to the WeakHandler built in onCreate, then offered to onReceiveMessage and, if that
 * declines, to each registered MessageReceiver. The status-bar colour is applied in onCreate and
 * applied again whenever the session's protection-mode LiveData emits. onDestroy drops pending
 * posts and receivers before the super call, so nothing queued reaches a destroyed screen.
 */
package app.lifecycle;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.library.R;

import e.g.r.c.w.UmengPageTracker;
import app.web.toolbar.StatusBarHelper;
import e.g.r.c.x.SwipeBackable;
import e.g.r.c.x.SwipeListener;
import app.core.util.KeyboardUtils;
import app.net.http2.StatusBarUtil;
import app.ui.WeakHandler;
import app.welvatix.LiveDataBus;
import com.google.inject.Key;
import roboguice.util.RoboContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseActivity extends AppCompatActivity implements MessageBus, SwipeListener, SwipeBackable, RoboContext {
    /** RoboGuice's objects of this screen: the app's fragments (app.base.BaseFragment) are RoboFragments and inject through it. */
    private final HashMap<Key<?>, Object> scopedObjects = new HashMap<>();

    /**
     * Returns the live map itself, so objects RoboGuice stores in this screen's scope stay here
     * for the activity's lifetime.
     */
    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
    /**
     * Copy-on-write, so a receiver may add or remove receivers inside onMessage; the loop in
     * sendMessage keeps iterating over the snapshot it started with.
     */
    private List<MessageReceiver> mMessageReceiverList = new CopyOnWriteArrayList<MessageReceiver>();
    /**
     * Null until onCreate runs.
     */
    private WeakHandler<Activity> mWeakHandler;

    @Override
    public void sendMessage(final int what, final Bundle bundle) {
        // Off the main thread this needs onCreate to have run, because the handler it posts to is
        // created there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendMessage(this, what, bundle);
        } else {
            getWeakHandler().post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(BaseActivity.this, what, bundle);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //创建WeakHandler
        mWeakHandler = new WeakHandler<Activity>(this) {
            @Override
            public void handle(Activity activity, Message msg) {
                handleMessage(msg);
            }
        };
        // Colour is set before the swipe-back layout is attached and before the protection-mode
        // observer starts.
        setStatusBarColor();
        injectSwipeBackLayout();
        observeProtectionMode();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarHelper.onActivityPostCreate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results the activity itself requested to every child fragment as well;
        // results requested by a fragment are already delivered to it by super.
        if ((requestCode >> 16) != 0) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void observeProtectionMode() {
        // Bound to this activity's lifecycle, so the observer is removed on destroy; the emitted
        // value is ignored and only triggers a recolour on API 23 and above.
        LiveDataBus.get(AppManager.getInstance().getSessionId(), Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setStatusBarColor();
                }
            }
        });
    }

    /** 设置状态栏颜色 */
    protected void setStatusBarColor() {
        int color = getBaseStatusBarColor();
        // The last argument is true only for fully transparent or pure white; in protection mode
        // the level from AppManager is passed as well.
        if (AppManager.getInstance().isProtectionEnabled()) {
            StatusBarUtil.setColor(getWindow(), AppManager.getInstance().getProtectionLevel(), color,
                    color == Color.TRANSPARENT
                            || color == Color.WHITE);
        } else {
            StatusBarUtil.setColor(getWindow(), color,
                    color == Color.TRANSPARENT
                            || color == Color.WHITE);
        }
    }

    /**
     * Subclasses override this to change the base colour that setStatusBarColor starts from.
     */
    protected int getBaseStatusBarColor() {
        return getResources().getColor(R.color.cl_lightStatusBarColor);
    }

    @Override
    public void addMessageReceiver(MessageReceiver messageReceiver) {
        // Receivers added while finishing are ignored, since onDestroy clears the list and could
        // otherwise run before them.
        if(isFinishing()) {
            return;
        }
        // Adding the same receiver twice keeps a single entry, so it gets each message once.
        if (!mMessageReceiverList.contains(messageReceiver)) {
            mMessageReceiverList.add(messageReceiver);
        }
    }

    @Override
    public void removeMessageReceiver(MessageReceiver messageReceiver) {
        mMessageReceiverList.remove(messageReceiver);
    }

    @Override
    public void clearMessageReceiver() {
        mMessageReceiverList.clear();
    }

    @Override
    public Activity previousActivity() {
        return AppManager.getInstance().getPreviousActivity(this);
    }

    /**
     * Returning true consumes the message and the receivers are skipped.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle bundle) {
        //可重写
        return false;
    }

    @MainThread
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        if (mWeakHandler != null) {
            // Passing null removes every pending post, including sendMessage runnables queued from
            // background threads.
            mWeakHandler.removeCallbacksAndMessages(null);
        }
        clearMessageReceiver();
        StatusBarHelper.release(this);
        super.onDestroy();

    }

    /**
     * Each receiver has its own try, so one that throws does not stop the rest; the outer try
     * covers onReceiveMessage.
     */
    private void sendMessage(Activity activity, int what, Bundle bundle) {
        try {
            boolean result = onReceiveMessage(what, bundle);
            if (!result) {
                for (MessageReceiver receiver : mMessageReceiverList) {
                    try {
                        receiver.onMessage(activity, what, bundle);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with pageEnd in onPause, so each visible period is tracked once.
        UmengPageTracker.pageStart(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        UmengPageTracker.pageEnd(this);
    }

    public WeakHandler<Activity> getWeakHandler() {
        return mWeakHandler;
    }

    /**
     * 初始化滑动返回
     */
    @Override
    public void injectSwipeBackLayout() {
        StatusBarHelper.onActivityCreate(this);
        // Swipe-back is enabled from the edge only, with a transparent scrim at full alpha.
        StatusBarHelper
                .initSwipeBack(this)
                .setSwipeEnabled(true)
                .setScrimAlpha(1.0F)
                .setEdgeOnly(true)
                //设置拦截时的阴影颜色
                .setScrimColor(Color.TRANSPARENT)
                .attach(this);
    }

    @Override
    public void onEdgeTouch() {
    }

    @Override
    public void onSwipe(float swipeProgress, int swipeEdge) {
        //滑动的进度，滑动方向
    }

    @Override
    public void onSwipeBegin() {
        //开始滑动返回
    }

    @Override
    public void onSwipeToCloseBefore() {
    }

    @Override
    public void finish() {
        // Hides the keyboard using the focused view before the window goes away; getCurrentFocus
        // may return null.
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        super.finish();

    }
}
