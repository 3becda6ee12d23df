package com.elnoren.mobile.settings;

/**
 * One update of the network check: the host asked, the host and address that answered, the
 * packets lost and the average delay so far.
 */
public class Ping {
    private String host;
    private String realHost;
    private String ip;
    private String lost;
    private String delay;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRealHost() {
        return realHost;
    }

    public void setRealHost(String realHost) {
        this.realHost = realHost;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLost() {
        return lost;
    }

    public void setLost(String lost) {
        this.lost = lost;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }
}
