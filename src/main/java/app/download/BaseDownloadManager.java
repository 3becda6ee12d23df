package app.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.download.service.DownloadService;

/**
 * Binds a screen to the download service under the subclass's action name; the subclass takes
 * the service's binder in onServiceConnected. Callers bind in their create step (attach, init or
 * bind) and unbind when they go away (detach or release).
 */
public abstract class BaseDownloadManager implements ServiceConnection {
    public Context context;
    public boolean bound;
    public boolean connected;

    public abstract String getActionName();

    public void attach(Context context) {
        this.context = context;
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(getActionName());
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void init(Context context) {
        attach(context);
    }

    public void bind(Context context) {
        attach(context);
    }

    public boolean isBound() {
        return bound;
    }

    /** Starts the service too, so that its downloads outlive the binding. */
    public void start() {
        if (context != null) {
            context.startService(new Intent(context, DownloadService.class));
        }
    }

    public void detach() {
        if (context != null && bound) {
            context.unbindService(this);
        }
        bound = false;
        connected = false;
    }

    public void release() {
        detach();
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
