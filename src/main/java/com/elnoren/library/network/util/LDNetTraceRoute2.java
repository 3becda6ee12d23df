/*
 * onRequestError always writes the failure to NetLogger's trace log. Only when DebugFlags.enabled
 * is set and the URL has a host does it start a thread that runs TraceRoute on that one host. The
 * listener logs each hop, the end of the trace and any errors to the same log. A single shared
 * instance is exposed through getInstance and keeps no state of its own.
 */
package com.elnoren.library.network.util;

import android.net.Uri;

import com.networkbench.agent.impl.plugin.traceroute.FileCleaner;
import com.networkbench.agent.impl.plugin.traceroute.TraceRoute;

import java.util.Collections;

import app.core.DebugFlags;
import app.net.util.NetLogger;

/**
 * Network diagnosis of failed requests: the failure goes to the trace log, and with debugging on
 * the route to the request's host is traced in the background, hop by hop, into the same log.
 */
public class LDNetTraceRoute2 {

    private static final LDNetTraceRoute2 INSTANCE = new LDNetTraceRoute2();

    public static LDNetTraceRoute2 getInstance() {
        return INSTANCE;
    }

    public void onRequestError(String url, int responseCode, String reason) {
        NetLogger.logTrace("request error " + responseCode + " " + reason + ": " + url);
        // Uri.parse gives a null host for text without a scheme and authority, such as a bare path
        // "/api/list", and that skips the trace.
        final String host = url == null ? null : Uri.parse(url).getHost();
        if (!DebugFlags.enabled || host == null) {
            return;
        }
        // Each failing request starts its own thread named after the host, so several failures
        // trace at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TraceRoute.traceAll(Collections.singletonList(host), new FileCleaner(), new TraceRoute.TraceListener() {
                    @Override
                    public void onStep(FileCleaner result) {
                        logLastStep(result);
                    }

                    @Override
                    public void onHostDone(FileCleaner result) {
                        NetLogger.logTrace("trace done: " + host);
                    }

                    @Override
                    public void onStepError(FileCleaner result, String err) {
                        NetLogger.logTrace("trace error: " + host + " " + err);
                    }
                });
            }
        }, "trace-" + host).start();
    }

    private static void logLastStep(FileCleaner result) {
        if (result.hostResults.isEmpty()) {
            return;
        }
        // Each step callback gets the whole result so far, so the newest hop is the last step of
        // the last host, and its hop number is the step count.
        FileCleaner.HostResult host = result.hostResults.get(result.hostResults.size() - 1);
        if (host.steps.isEmpty()) {
            return;
        }
        FileCleaner.StepResult step = host.steps.get(host.steps.size() - 1);
        NetLogger.logTrace(host.host + " hop " + host.steps.size() + ": " + step.routerIp + " loss " + step.lossRate
                + "% avg " + step.avgDelay + "ms");
    }
}
