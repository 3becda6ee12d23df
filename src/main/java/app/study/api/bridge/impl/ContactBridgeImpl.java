package app.study.api.bridge.impl;

/**
 * The contacts bridge that the app registers at start (AppStartup.initPlugins); nothing in the app
 * asks it for anything yet.
 */
public class ContactBridgeImpl {
}
