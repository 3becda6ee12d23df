/*
 * Process-wide singleton holding one ContextListProvider that any caller can set and read; the
 * instance is created lazily with double-checked locking on the class.
 */
package app.webview2;

public class ListSourceHolder {
    public static ListSourceHolder instance;
    public ContextListProvider source;

    public static ListSourceHolder getInstance() {
        if (instance == null) {
            synchronized (ListSourceHolder.class) {
                if (instance == null) {
                    instance = new ListSourceHolder();
                }
            }
        }
        return instance;
    }

    public ContextListProvider getSource() {
        return source;
    }

    public void setSource(ContextListProvider source) {
        this.source = source;
    }
}
