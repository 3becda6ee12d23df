package com.elnoren.mobile.login.model;

/**
 * An answer with a status flag, the value (data) and a message.
 */
public class ResponseStatus<T> {
    private boolean status;
    private T data;
    private String mes;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }
}
