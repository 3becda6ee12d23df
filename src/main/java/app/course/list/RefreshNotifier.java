/*
 * Process-wide singleton holding at most one refresh listener. setListener replaces any earlier
 * listener, and notifyRefresh does nothing while none is set.
 */
package app.course.list;

public class RefreshNotifier {

    private static RefreshNotifier instance = new RefreshNotifier();

    private RefreshListener listener;

    public static RefreshNotifier getInstance() {
        return instance;
    }

    public void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }


    public interface RefreshListener{
        void onRefresh();
    }
}
