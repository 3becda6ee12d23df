/*
 * Stand-in for the Tingyun (NetworkBench) APM SDK's route-trace result (used by the in-tree
 * TraceRoute): each traced host, and each hop with its address and ping figures.
 */
package com.networkbench.agent.impl.plugin.traceroute;

import java.util.ArrayList;
import java.util.List;

public class FileCleaner {

    public final List<HostResult> hostResults = new ArrayList<>();

    public static class HostResult {
        public String host;
        public String targetIp;
        public String errorDesc;
        public boolean reached;
        public final List<StepResult> steps = new ArrayList<>();
    }

    public static class StepResult {
        public String routerIp;
        public String routerHost;
        public String minDelay;
        public String maxDelay;
        public String avgDelay;
        public String lossRate;
        public String sentCount;
        public String stdDev;
        public String jitter;
    }
}
