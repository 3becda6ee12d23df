/*
 * Callback that tells a component to switch its loading state on or off.
 */
package app.chat.adapter;

public interface ToggleListener {
    public void setLoading(boolean isLoading);
}
