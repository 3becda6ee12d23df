/*
 * Developer screen that measures reachability of two fixed hosts and links to a web page. Each
 * host button starts a background thread running up to ten single-packet shell pings; every result
 * is parsed through ShellUtils into resolved name, IP, average round trip and packet loss, packed
 * into a Ping and posted to the main-thread handler. The handler picks the first or second host's
 * row by comparing the Ping's host with HOST1 or HOST2. The destroyed flag, set in onDestroy, ends
 * the ping loop and makes the handler drop messages that arrive later.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import app.lifecycle.BaseActivity;
import app.net.http2.StringUtils3;
import app.settings.style.ShellUtils;

import java.util.ArrayList;
import java.util.List;

public class PingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for a Ping carrying the resolved name and IP for a host row.
     */
    public static final int MSG_HOST_INFO = 0;
    /**
     * Message code for a Ping carrying the running delay and summed loss for a host row.
     */
    public static final int MSG_DELAY_INFO = 1;

    /**
     * Created during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage may touch views.
     */
    public Handler handler = new PingHandler();

    /**
     * Volatile so the ping thread sees the write made by onDestroy on the main thread without
     * locking.
     */
    private volatile boolean destroyed;

    public Button backButton;
    public Button host1Button;
    public Button host2Button;

    public TextView webText;

    public View webLayout;

    public TextView titleText;
    public TextView realHost1Text;
    public TextView ip1Text;
    public TextView realHost2Text;
    public TextView ip2Text;
    public TextView host1Text;
    public TextView host2Text;
    public TextView lostText1;
    public TextView lostText2;
    public TextView delayText1;
    public TextView delayText2;

    public View waitingView;

    public final static String HOST1 = "s1.mirror.example";
    public final static String HOST2 = "s2.mirror.example";
    public final static String PRINT_ALL_URL = "http://portal.example/html/printAll.html";
    /**
     * The host is appended after the trailing space; -c 1 sends one packet and -w 10 caps the wait
     * at ten seconds, so one loop pass can take about eleven seconds with the sleep.
     */
    public static final String PING_COMMAND_PREFIX = "ping -c 1 -w 10 ";

    public List<String> lostList = new ArrayList<>();
    public List<String> delayList = new ArrayList<>();

    public class PingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Messages posted after onDestroy are dropped, so views of a finished activity are not
            // updated.
            if (destroyed) {
                return;
            }

            // A null obj leaves every field null, which matches neither host, so such a message
            // only hides the waiting view.
            Ping p = (Ping) msg.obj;

            String ip = null;
            String host = null;
            String realHost = null;
            String lost = null;
            String delay = null;

            if (p != null) {
                ip = p.getIp();
                host = p.getHost();
                realHost = p.getRealHost();
                lost = p.getLost();
                delay = p.getDelay();
            }
            // The overlay hides on the first message of a run, which arrives after the first ping
            // returns.
            waitingView.setVisibility(View.GONE);

            switch (msg.what) {
                case MSG_HOST_INFO: //ping host
                    // A host message lacking either name or IP, as sent after a failed ping,
                    // leaves the row's previous text in place.
                    if (!StringUtils3.isEmpty(host) && StringUtils3.isEqual(HOST1, host)) {
                        if (!StringUtils3.isEmpty(realHost) && !StringUtils3.isEmpty(ip)) {
                            realHost1Text.setText(realHost);
                            ip1Text.setText(ip);

                        }
                    } else if (!StringUtils3.isEmpty(host) && StringUtils3.isEqual(HOST2, host)) {
                        if (!StringUtils3.isEmpty(realHost) && !StringUtils3.isEmpty(ip)) {
                            realHost2Text.setText(realHost);
                            ip2Text.setText(ip);
                        }
                    }
                    break;
                case MSG_DELAY_INFO:
                    // The delay row is updated only when the delay string is non-empty; the loss
                    // text is shown exactly as the thread formatted it.
                    if ((!StringUtils3.isEmpty(delay)) && StringUtils3.isEqual(HOST1, host)) {
                        lostText1.setText(lost);
                        delayText1.setText(delay);
                    } else if ((!StringUtils3.isEmpty(delay)) && StringUtils3.isEqual(HOST2, host)) {
                        lostText2.setText(lost);
                        delayText2.setText(delay);
                    }
                    break;
            }
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);

        host1Button = findViewById(R.id.btn_host1);
        host1Button.setOnClickListener(this);

        host2Button = findViewById(R.id.btn_host2);
        host2Button.setOnClickListener(this);

        titleText = findViewById(R.id.tvTitle);
        titleText.setText("开发辅助");

        realHost1Text = findViewById(R.id.tv_real_host1);
        realHost2Text = findViewById(R.id.tv_real_host2);
        ip1Text = findViewById(R.id.tv_ip1);
        ip2Text = findViewById(R.id.tv_ip2);

        webText = findViewById(R.id.tv_web);
        webLayout = findViewById(R.id.ll_web);
        webLayout.setOnClickListener(this);

        host1Text = findViewById(R.id.tv_host1);
        host1Text.setText(HOST1);
        host2Text = findViewById(R.id.tv_host2);
        host2Text.setText(HOST2);

        lostText1 = findViewById(R.id.tv_miss1);
        lostText2 = findViewById(R.id.tv_miss2);
        delayText1 = findViewById(R.id.tv_average1);
        delayText2 = findViewById(R.id.tv_average2);

        waitingView = findViewById(R.id.vWaiting);
    }

    private void openWebPage() {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(1);
        webViewerParams.setUrl(PRINT_ALL_URL);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        // An object passed through putExtra must be Parcelable or Serializable, and it is stored
        // under the key webViewerParams.
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
    }

    /**
     * Clears the shared totals before a new run; each run keeps its own totals in its thread.
     */
    private void pingHost(final String host) {
        delayList.clear();
        lostList.clear();

        // The overlay stays up until the handler receives the run's first message.
        waitingView.setVisibility(View.VISIBLE);

        // Each tap starts a new thread; two quick taps run two loops at once, each with its own
        // lists, posting to the same rows.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String realHost = null;
                String ipAddress = null;
                // Per-run histories: each pass appends exactly one entry to each list, so the
                // shown delay and loss cover every ping so far in this run.
                final List<String> runDelays = new ArrayList<>();
                final List<String> runLosts = new ArrayList<>();
                // Runs up to ten single pings, one second apart, stopping once the activity is
                // destroyed, and sends host and delay updates after each one.
                for (int i = 0; i < 10 && !destroyed; i++) {

                    List<String> response = new ArrayList<>();

                    String command = PING_COMMAND_PREFIX + host;
                    response = ShellUtils.runCommand(command);

                    // All four parse calls read the same ping output; if the name or IP comes back
                    // null, only the host is sent with the host message.
                    realHost = ShellUtils.getPingHost(response);
                    ipAddress = ShellUtils.getIpAddress(response);
                    String averageRtt = ShellUtils.getAverageRtt(response);
                    String packetLossRate = ShellUtils.getPacketLossRate(response);

                    // A new Ping is made for each pass, so objects already posted from earlier
                    // passes are not changed by later ones.
                    final Ping p = new Ping();

                    if (realHost != null && ipAddress != null) {
                        Message msg = new Message();
                        p.setHost(host);
                        p.setRealHost(realHost);
                        p.setIp(ipAddress);

                        msg.obj = p;
                        msg.what = MSG_HOST_INFO;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        p.setHost(host);

                        msg.obj = p;
                        msg.what = MSG_HOST_INFO;
                        handler.sendMessage(msg);
                    }
                    if (averageRtt != null && packetLossRate != null) {
                        runDelays.add(averageRtt);
                        runLosts.add(packetLossRate);
                        Message msg = new Message();
                        p.setHost(host);
                        p.setDelay(ShellUtils.formatAverageLatency(runDelays));
                        String sumLost = ShellUtils.sumValues(runLosts);
                        p.setLost(sumLost);

                        msg.what = MSG_DELAY_INFO;
                        msg.obj = p;
                        handler.sendMessage(msg);
                    } else {
                        // A ping without parsed values counts as delay "0" and loss "1"; for
                        // example, if the second of three passes fails, the lists handed to
                        // formatAverageLatency and sumValues each hold one such entry among two
                        // parsed values.
                        runDelays.add("0");
                        runLosts.add("1");
                        Message msg = new Message();
                        p.setHost(host);
                        p.setDelay(ShellUtils.formatAverageLatency(runDelays));
                        String sumLost = ShellUtils.sumValues(runLosts);
                        p.setLost(sumLost);


                        msg.what = MSG_DELAY_INFO;
                        msg.obj = p;
                        handler.sendMessage(msg);
                    }
                    // The loop ends once the activity is destroyed; the handler ignores later posts.
                    SystemClock.sleep(1000);
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        initViews();
    }

    @Override
    public void onBackPressed() {

        // The first back press only hides the overlay and does not stop a running ping thread; a
        // second press leaves the screen.
        if (waitingView.getVisibility() == View.VISIBLE) {
            waitingView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy; the loop checks it at the start of each pass, so a running
        // thread exits after its current ping and one-second sleep.
        destroyed = true;
        delayList.clear();
        lostList.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                // The transition only shows when the onBackPressed call above finished the
                // activity rather than hiding the overlay.
                overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
                break;
            case R.id.btn_host1:
                pingHost(HOST1);
                break;
            case R.id.btn_host2:
                pingHost(HOST2);
                break;
            case R.id.ll_web:
                openWebPage();
                break;
        }
    }
}
