package app.router;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Finds the app's services by their interface, through ARouter's service routing.
 */
public class ServiceRouter {

    private static final ServiceRouter INSTANCE = new ServiceRouter();

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    /** The service that implements the interface, or null when none is routed. */
    public <T> T getService(Class<? extends T> service) {
        return ARouter.getInstance().navigation(service);
    }
}
