/* Stand-in for the Agora RTC/RTM SDK (io.agora, proprietary with native media, not served): only the members the app
   calls; no media or messaging service behind it. */
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(ErrorInfo errorInfo);
}
