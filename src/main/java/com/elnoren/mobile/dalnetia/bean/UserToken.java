/*
 * Holds the cloud-disk token string and a result flag from the token reply; unlike the other
 * replies it does not extend CloudBaseResponse.
 */
package com.elnoren.mobile.dalnetia.bean;

/**
 * The cloud-disk token of the signed-in user.
 */
public class UserToken {
    public String _token;
    public boolean result;

    public String get_token() {
        return _token;
    }

    public void set_token(String _token) {
        this._token = _token;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
