package standin;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.AppApplication;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The program's application, for each test: Robolectric's clock starts again at the same time in every test while
 * the double-tap guard's last taps are static, so a test's first tap would count as a repeat of the one before it.
 * Each test's application starts with no remembered tap, as a new process does.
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
