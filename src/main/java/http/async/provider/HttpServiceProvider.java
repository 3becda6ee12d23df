package http.async.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

/**
 * Binds a background service by its action name (getServiceName) while attached to a context;
 * ready while the service is connected.
 */
public abstract class HttpServiceProvider implements ServiceConnection {

    private Context context;
    private boolean connected;

    /** The action the service is registered under. */
    public abstract String getServiceName();

    /** Binds the service; onServiceConnected follows when it is up. */
    public boolean attach(Context context) {
        this.context = context;
        Intent intent = new Intent(getServiceName());
        intent.setPackage(context.getPackageName());
        try {
            return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Binds again to the context of the last attach (after a detach or a lost service). Called off
     * the main thread, it returns once the service is connected (onServiceConnected comes on the
     * main thread), or after 10 s.
     */
    public boolean connect() {
        boolean bound = context != null && !connected && attach(context);
        try {
            for (long end = System.currentTimeMillis() + 10000; bound && !isReady()
                    && Looper.myLooper() != Looper.getMainLooper() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return bound;
    }

    /** Unbinds the service bound by attach. */
    public void detach() {
        if (context != null) {
            try {
                context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        connected = false;
        context = null;
    }

    public boolean isReady() {
        return connected;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
    }
}
