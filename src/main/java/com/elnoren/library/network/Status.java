package com.elnoren.library.network;

/**
 * The state of a request that a screen observes.
 */
public enum Status {
    IDLE, LOADING, SUCCESS, ERROR
}
