/*
 * Runs commands in an "sh" process and parses the output lines, mostly lines in the format of ping
 * output. runCommands writes each command and a final exit to the shell's input, then reads
 * standard output into a list while another thread drains standard error. The static parsers take
 * such a list: an average, a sum, the round-trip average, the packet loss, the host and the IPv4
 * address. They keep no shared state.
 */
package app.settings.style;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellUtils {

    /**
     * Returns what runCommands returns for a one-element array; a null command gives an empty
     * list, not null.
     */
    public static List<String> runCommand(String command) {
        return runCommands(new String[]{command});
    }

    /**
     * Runs the commands in a shell and returns the lines of its standard output.
     */
    public static List<String> runCommands(String[] commands) {
        // Null or empty input returns null, unlike a failed run, which returns whatever lines were
        // read, possibly none.
        if (commands == null || commands.length == 0) {
            return null;
        }
        List<String> successResult = new ArrayList<>();
        Process process = null;
        BufferedReader successStream = null;
        BufferedReader errorStream = null;
        StringBuilder errorResult = null;
        DataOutputStream os = null;

        try {
            process = Runtime.getRuntime().exec(SHELL);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) {
                    continue;
                }

                // donnot use os.writeBytes(commmand), avoid chinese charset error
                os.write(command.getBytes());
                os.writeBytes(LINE_SEPARATOR);
                os.flush();
            }
            // Without the trailing exit the shell would keep waiting for input, standard output
            // would never reach end of stream and the read loop would block.
            os.writeBytes(EXIT_COMMAND);
            os.flush();

            // Both outputs are read while the shell runs, standard error on its own thread, so a
            // full pipe cannot stall it; error lines are gathered but not returned.
            errorResult = new StringBuilder();
            successStream = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorStream = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            final BufferedReader errorLines = errorStream;
            final StringBuilder errorText = errorResult;
            Thread errorReader = new Thread(() -> {
                try {
                    String errorLine;
                    while ((errorLine = errorLines.readLine()) != null) {
                        // Lines are appended without separators, so multi-line errors run
                        // together.
                        errorText.append(errorLine);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            errorReader.start();
            String line = null;

            while ((line = successStream.readLine()) != null) {
                successResult.add(line);
            }

            errorReader.join();
            process.waitFor();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure, including an interrupt during join or waitFor, is only printed, and the
            // lines collected so far are still returned.
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successStream != null) {
                    successStream.close();
                }
                if (errorStream != null) {
                    errorStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (process != null) {
                // Destroyed even after a normal exit, so a shell still running after a failure
                // does not outlive the call.
                process.destroy();
            }
        }

        return successResult;
    }

    public static String formatAverageLatency(List<String> pingResult) {
        if (pingResult.isEmpty()) {
            return null;
        }
        double sum = 0;
        int count = pingResult.size();
        for (int i = 0; i < pingResult.size(); i++) {
            // Every entry must parse as a number; one that doesn't throws NumberFormatException
            // out of this method.
            sum += Double.parseDouble(pingResult.get(i));
        }
        // With "#.000" the integer part may be empty: entries "0.2" and "0.4" average 0.3 and
        // format as ".300ms", while "1.5" and "2.5" give "2.000ms".
        DecimalFormat df = new DecimalFormat("#.000");
        if (sum == 0) {
            return "0ms";
        }
        return df.format(sum / count) + "ms";
    }

    public static String sumValues(List<String> results) {
        if (results.isEmpty()) {
            return null;
        }
        int size = results.size();
        int sum = 0;
        for (int i = 0; i < size; i++) {
            try {
                // Entries that are not integers are skipped, so "3", "x", "4" sums to "7"; the int
                // sum can overflow silently.
                sum += Integer.parseInt(results.get(i));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return "" + sum;
    }

    public static String getAverageRtt(List<String> results) {
        if (results.isEmpty()) {
            return null;
        }
        if (results.size() > 1) {
            // Expects ping's summary as the last line, e.g. "rtt min/avg/max/mdev =
            // 1.1/2.2/3.3/0.4 ms". Splitting on "/" makes index 4 the second number, "2.2".
            String sum = results.get(results.size() - 1);
            if (sum.contains("avg")) {
                String[] sums = sum.split("/");
                String avg = sums[4];
                return avg;
            }
        }
        return null;
    }

    public static String getPacketLossRate(List<String> results) {
        if (results.isEmpty()) {
            return null;
        }
        if (results.size() > 2) {
            // Expects the packet-loss line second to last, as in ping's statistics block, before
            // the round-trip line.
            String packetLossRate = results.get(results.size() - 2);
            if (packetLossRate.contains("packet loss")) {
                // Adding 10 skips "received" and the following ", ", so "4 packets transmitted, 4
                // received, 0% packet loss" yields "0" up to the percent sign.
                int begin = packetLossRate.indexOf("received") + 10;
                int end = packetLossRate.indexOf("%");
                packetLossRate = packetLossRate.substring(begin, end);
                try {
                    double lossRate = (Float.parseFloat(packetLossRate) / 100.0) * 1.0;
                    BigDecimal b = new BigDecimal(lossRate);
                    // Rounded to a whole number half up, after the percentage has been divided by
                    // 100.
                    BigDecimal p = b.setScale(0, BigDecimal.ROUND_HALF_UP);
                    return String.valueOf(p);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String getPingHost(List<String> results) {
        if (results.isEmpty()) {
            return null;
        }
        String host = results.get(0);
        if (host.contains("PING")) {
            // 获取网址url；
            final String regex = "((http|ftp|https)://)?(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
            final Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(host);
            if (matcher.find()) {
                return matcher.group(0);
            }
        }
        return null;
    }

    public static String getIpAddress(List<String> results) {
        if (results.isEmpty()) {
            return null;
        }
        String host = results.get(0);
        // Matches the first run of four dot-separated digit groups on the first line with no range
        // check, so any group of digits is accepted.
        final String regex = "\\d+\\.\\d+\\.\\d+\\.\\d+";
        final Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(host);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    public static final String SHELL = "sh";
    public static final String LINE_SEPARATOR = "\n";
    public static final String EXIT_COMMAND = "exit\n";

}
