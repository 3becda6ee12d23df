/*
 * Stand-in for the Tingyun (NetworkBench) APM SDK's logger (com.networkbench.agent.impl.log), which
 * is not served by any registry: it writes the SDK's diagnostic lines to the Android log.
 */
package com.networkbench.agent.impl.log;

import android.util.Log;

import java.util.Arrays;

public class ResourceManager {

    private final String tag;

    public ResourceManager(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.d(tag, message);
    }

    public void logWithArgs(String message, Object[] args) {
        Log.d(tag, message + " " + Arrays.toString(args));
    }
}
