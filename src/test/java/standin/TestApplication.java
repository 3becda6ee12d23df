package standin;

import android.arch.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.AppApplication;

import app.util2.CommonUtils2;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The program's application, for each test: the double-tap guard's last taps are static, so a test's first tap,
 * coming right after the test before's last one, would count as a repeat of it.
 * Each test's application starts with no remembered tap, no EventBus post left pending or subscriber, and no view model factory
 * of an earlier application, as a new process does.
 */
public class TestApplication extends AppApplication {

    @Override
    public void onCreate() {
        try {
            Field last = CommonUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
            Field perTag = CommonUtils.class.getDeclaredField("lastClickTimes");
            perTag.setAccessible(true);
            ((Map<?, ?>) perTag.get(null)).clear();
            Field lastOfList = CommonUtils2.class.getDeclaredField("lastClickTime"); // the lists' guard (topic rows)
            lastOfList.setAccessible(true);
            lastOfList.setLong(null, 0L);
            // EventBus's main-thread poster is static too, and Robolectric drops the looper message it had pending
            // when the test before ended: still marked active, it would never hand a main-thread event on again.
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object mainPoster = poster.get(EventBus.getDefault());
            Field active = mainPoster.getClass().getDeclaredField("handlerActive");
            Field queue = mainPoster.getClass().getDeclaredField("queue");
            active.setAccessible(true);
            queue.setAccessible(true);
            synchronized (mainPoster) {
                Object pending = queue.get(mainPoster);
                for (String end : new String[]{"head", "tail"}) {
                    Field f = pending.getClass().getDeclaredField(end);
                    f.setAccessible(true);
                    f.set(pending, null);
                }
                active.setBoolean(mainPoster, false);
            }
            // Nor is a screen of an earlier test still subscribed, as none is in a new process: an earlier test's
            // page left open would take this test's events (chat's ChatRefreshEvent reloads a group page) and lay
            // itself out, even while the next test's application is being made.
            for (String subscriptions : new String[]{"subscriptionsByEventType", "typesBySubscriber"}) {
                Field subscribed = EventBus.class.getDeclaredField(subscriptions);
                subscribed.setAccessible(true);
                ((Map<?, ?>) subscribed.get(EventBus.getDefault())).clear();
            }
            // The view models' factory is static as well and keeps the first test's application, whose preferences
            // (the home page's kept channels and lists) would outlive every later test's.
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
