package com.elnoren.study.account;

/**
 * The passport's answer to a login. With status true, type tells what follows: 1 the account
 * address (url) to load, 2 a page to open (webUrl), 3 a binding step (bindUrl, or ignoreUrl to
 * skip it). With status false, mes is the reason.
 */
public class PassportResult {
    private boolean status;
    private int type;
    private String mes;
    private String url;
    private String webUrl;
    private String bindUrl;
    private String ignoreUrl;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }

    public String getIgnoreUrl() {
        return ignoreUrl;
    }

    public void setIgnoreUrl(String ignoreUrl) {
        this.ignoreUrl = ignoreUrl;
    }
}
