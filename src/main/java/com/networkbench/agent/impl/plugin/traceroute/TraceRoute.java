/*
 * Traces the network route to each host by running the system ping command with a growing TTL, one
 * hop per call, and parsing its text output for the address that answered. traceAll walks a list
 * of hosts into one shared result. traceHost drives hops 1 to MAX_HOPS for a single host,
 * recording each hop into a HostResult. traceStep runs one TTL-limited ping and can then ping the
 * found router repeatedly through PingManager to fill delay and loss figures. The first hop also
 * learns the target's resolved IP, which later hops ping instead of the name and compare against
 * to detect arrival.
 */
package com.networkbench.agent.impl.plugin.traceroute;

import android.text.TextUtils;

import com.networkbench.agent.impl.log.DeviceInfo2;
import com.networkbench.agent.impl.log.ResourceManager;
import com.networkbench.agent.impl.plugin.ping.PingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceRoute {

    public static final String TAG = "e";

    public static final ResourceManager LOGGER = new DeviceInfo2(TAG);

    /**
     * Echo requests sent to each discovered router, and the value reported as sentCount even when
     * no ping ran; being a mutable static, it is shared by every call.
     */
    public static int pingCount = 10; // 10次

    /**
     * Each callback receives the whole shared result, not just the newest step.
     */
    public static interface TraceListener {

        void onStep(FileCleaner result);
        void onHostDone(FileCleaner result);
        void onStepError(FileCleaner result, String err);
    }

    public static final String PING_FORMAT = "ping -c %d -s %d %s";

    public static final String PING_TTL_FORMAT = "ping -c 1 -t %d -s %d %s";

    public static final String PING_SUMMARY_PATTERN = "(\\d+) packets transmitted, (\\d+) received[^\\n]*";

    /**
     * Matches ping's "From <addr>: ..." lines; group 1 is either "name (ip)" or a bare address.
     */
    public static final String ROUTER_LINE_PATTERN = "[fF]rom (.*\\(.*\\)|.*): .*";

    public static final String HOST_IP_PATTERN = ".*\\((\\d+\\.\\d+\\.\\d+\\.\\d+).*";

    public static final String REPLY_IP_PATTERN = "\\d+ bytes from (\\d+\\.\\d+.\\d+.\\d+):.*";


    public static final int MAX_HOPS = 30;
    public static final int PACKET_SIZE = 56;
    public static final int RETRY_COUNT = 3;


    /**
     * Hosts are traced in order into the same result. An IOException on one host is logged and
     * sent to onStepError, then the loop moves on. onHostDone fires only for hosts that finished
     * without an exception, reached or not. A null list does nothing.
     */
    public static void traceAll(List<String> uurlList, FileCleaner result, TraceListener listener) {
        if (uurlList == null) {
            return;
        }

        for (String url : uurlList) {
            try {
                traceHost(url, PACKET_SIZE, result, listener);
                if (listener != null) {
                    listener.onHostDone(result);
                }
            } catch (IOException e) {
                LOGGER.log("error trace:" + e.getMessage());
                if (listener != null) {
                    listener.onStepError(result, e.getMessage());
                }
            }
        }
    }

    public static void traceHost(String url, int paketSize, FileCleaner result, TraceListener listener) throws IOException {
        FileCleaner.HostResult hostRst = new FileCleaner.HostResult();
        // The HostResult is added before tracing starts, so a host that throws midway still leaves
        // its partial steps in the result.
        result.hostResults.add(hostRst);

        hostRst.host = url;
        int ttl = 1;
        do {
            FileCleaner.StepResult stepResult = traceStep(url, ttl, paketSize, hostRst, true);
            LOGGER.log("result ip:" + stepResult.routerIp + ", url：" + url);
            // After hop 1, the parsed target IP replaces the name, so later pings need no name
            // lookup and the arrival check compares IP with IP.
            if (ttl == 1 && !TextUtils.isEmpty(hostRst.targetIp)) {
                url = hostRst.targetIp; //改为ip
            }
            hostRst.steps.add(stepResult);
            // Every traceStep overwrites errorDesc, so this reflects only the latest hop. A
            // non-empty value sends onStepError instead of onStep, but tracing continues.
            if (listener != null && !TextUtils.isEmpty(hostRst.errorDesc)) {
                listener.onStepError(result, hostRst.errorDesc);
            } else if (listener!=null){
                listener.onStep(result);  // 回调
            }
            if (stepResult.routerIp != null && stepResult.routerIp.equals(hostRst.targetIp)) {
                hostRst.reached = true;
                return;
            }
        } while (++ttl <= MAX_HOPS);
        hostRst.reached = false;
    }


    public static FileCleaner.StepResult traceStep(String host, int ttl, int packSize, FileCleaner.HostResult hostRst, boolean ping) throws IOException {
        LOGGER.log("traceOneStep begin********************** : ");
        String cmd = String.format(PING_TTL_FORMAT, ttl, packSize, host); // 1个
        LOGGER.log("command: " + cmd);
        FileCleaner.StepResult stepResult = new FileCleaner.StepResult();
        String bufRead = "";
        // Standard error is read to its end before standard output. Its first line, or "" when
        // there is none, becomes errorDesc.
        Process process = Runtime.getRuntime().exec(cmd);
        BufferedReader sysBfr = new BufferedReader(new InputStreamReader(process.getInputStream()));
        BufferedReader errBfr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        try {
            hostRst.errorDesc = firstLine(readLines(errBfr));
            LOGGER.log("get errorDesc in traceOneStep: " + hostRst.errorDesc);
        } catch (Throwable e) {
            LOGGER.log("error getStreamLine in traceOneStep" + e.getMessage());
        }finally {
            errBfr.close();
        }
        String ip = null;
        String host1 = null;
        while ((bufRead = sysBfr.readLine()) != null) {
            LOGGER.log("trace find line : " + bufRead);
            // The target IP is captured only on hop 1, from the header line that starts with
            // "ping".
            if (ttl == 1 && bufRead.toLowerCase().startsWith("ping")) {
                Matcher matcher = Pattern.compile(HOST_IP_PATTERN).matcher(bufRead);
                boolean matchFound = matcher.find();
                if (matchFound) {
                    String hostIpFind = matcher.group(1);
                    if (!TextUtils.isEmpty(hostIpFind)) hostRst.targetIp = hostIpFind;
                    else throw new IOException("can't find target ip");
                    LOGGER.log("trace find target ip : " + hostRst.targetIp);
                }
            }
            // A "From" line gives the intermediate router; otherwise an echo reply line gives the
            // target itself. When several lines match, the last one wins.
            if (bufRead.matches(ROUTER_LINE_PATTERN)) {
                Matcher matcher = Pattern.compile(ROUTER_LINE_PATTERN).matcher(bufRead);
                boolean matchFound = matcher.find();
                if (matchFound) {
                    String hostOfMatch = matcher.group(1);
                    if (!TextUtils.isEmpty(hostOfMatch)) {
                        //如果ip 是 ab(1.1.1.1) 的形式
                        int fi1 = hostOfMatch.indexOf('(');
                        if (fi1 == -1) {
                            ip = hostOfMatch;
                        } else { //这里ip 被改写 ; 以host()的形式命名
                            ip = hostOfMatch.substring(fi1 + 1, hostOfMatch.length() - 1);
                            host1 = hostOfMatch.substring(0, fi1);
                        }
                        LOGGER.log("trace find router ip : " + ip + " host: " + host1);
                    }
                }
            }else{
                if (bufRead.matches(REPLY_IP_PATTERN)) {
                    Matcher matcher = Pattern.compile(REPLY_IP_PATTERN).matcher(bufRead);
                    boolean matchFound = matcher.find();
                    if (matchFound) {
                        String ip1 = matcher.group(1);
                        if (!TextUtils.isEmpty(ip1)) {
                            ip = ip1;
                            LOGGER.log("trace find target ip: " + ip);
                        } else throw new IOException("can't find target ip");
                    }
                }
            }
        }
        // The process is destroyed only after its standard output reaches end of stream.
        destroyProcess(process);

        stepResult.routerIp = ip;
        stepResult.routerHost = host1;
        LOGGER.log("router ip:" + stepResult.routerIp);
        // When a responder was found, it is pinged pingCount times; any failure is only logged,
        // leaving the delay fields unset. A hop with no responder gets lossRate "100".
        if (ping && stepResult.routerIp != null && !stepResult.routerIp.equals("")) {
            try {
                PingManager pingManager = new PingManager();
                Map map = new HashMap();
                map.put("-c", pingCount + "");

                pingManager.ping(stepResult.routerIp, map, pingCount);
                stepResult.minDelay = pingManager.getMinDelay();
                stepResult.maxDelay = pingManager.getMaxDelay();
                stepResult.avgDelay = pingManager.getAvgDelay();
                stepResult.lossRate = pingManager.getLossRate();
                stepResult.sentCount = pingCount + "";
                stepResult.stdDev = pingManager.getStdDev();
                stepResult.jitter = pingManager.getJitter();
                // This replaces the stderr text captured above with PingManager's own description.
                hostRst.errorDesc = pingManager.getErrorDesc();
            } catch (Throwable e) {
                LOGGER.logWithArgs("PingManager in mtr error:", new Object[]{e});
            }
        } else {
            stepResult.lossRate = "100";
            stepResult.sentCount = pingCount + "";
        }
        LOGGER.log("traceOneStep end********************** : ");
        return stepResult;
    }

    /**
     * Blocks until the stream ends and returns every line in order.
     */
    public static List<String> readLines(BufferedReader bfr) throws IOException {
        String bufRead = "";
        List<String> lines = new ArrayList<String>();
        while ((bufRead = bfr.readLine()) != null) {
            lines.add(bufRead);
        }
        return lines;
    }

    /**
     * Errors from destroy are printed, not rethrown.
     */
    public static void destroyProcess(Process process) {
        try {
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first element, or "" for a null or empty list.
     */
    public static String firstLine(List<String> lines) throws Throwable {
        if (lines != null) {
            for (String line : lines) {
                return line;
            }
        }
        return "";
    }

}
