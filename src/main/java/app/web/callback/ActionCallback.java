/*
 * Callback taking no arguments and returning nothing, invoked through run.
 */
package app.web.callback;

public interface ActionCallback {
    void run();
}
