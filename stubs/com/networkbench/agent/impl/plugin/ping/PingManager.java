/*
 * Stand-in for the Tingyun (NetworkBench) APM SDK's ping tool: runs the system "ping" and reads
 * its summary (loss, min/avg/max delay, deviation). Values are text, in milliseconds and percent.
 */
package com.networkbench.agent.impl.plugin.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingManager {

    private static final Pattern LOSS = Pattern.compile("(\\d+) packets transmitted, (\\d+) (packets )?received");
    private static final Pattern RTT = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+) ms");

    private String minDelay = "";
    private String avgDelay = "";
    private String maxDelay = "";
    private String stdDev = "";
    private String lossRate = "100";
    private String errorDesc = "";

    /** options: extra "ping" options (such as "-c" -> count); count is used when they give none. */
    public void ping(String host, Map options, int count) throws Exception {
        StringBuilder cmd = new StringBuilder("ping");
        if (options == null || !options.containsKey("-c")) {
            cmd.append(" -c ").append(count);
        }
        if (options != null) {
            for (Object key : options.keySet()) {
                cmd.append(' ').append(key).append(' ').append(options.get(key));
            }
        }
        cmd.append(' ').append(host);
        Process process = Runtime.getRuntime().exec(cmd.toString());
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
             BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            String line;
            while ((line = out.readLine()) != null) {
                Matcher loss = LOSS.matcher(line);
                if (loss.find()) {
                    int sent = Integer.parseInt(loss.group(1));
                    int received = Integer.parseInt(loss.group(2));
                    lossRate = sent == 0 ? "100" : String.valueOf((sent - received) * 100 / sent);
                }
                Matcher rtt = RTT.matcher(line);
                if (rtt.find()) {
                    minDelay = rtt.group(1);
                    avgDelay = rtt.group(2);
                    maxDelay = rtt.group(3);
                    stdDev = rtt.group(4);
                }
            }
            String first = err.readLine();
            errorDesc = first == null ? "" : first;
        }
    }

    public String getMinDelay() {
        return minDelay;
    }

    public String getMaxDelay() {
        return maxDelay;
    }

    public String getAvgDelay() {
        return avgDelay;
    }

    public String getLossRate() {
        return lossRate;
    }

    public String getStdDev() {
        return stdDev;
    }

    /** The spread of the delays: the deviation that ping reports. */
    public String getJitter() {
        return stdDev;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
