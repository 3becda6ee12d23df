package com.elnoren.download.error;

/**
 * A download can't be stored: not enough free space.
 */
public class NoMemoryException extends Exception {

    public NoMemoryException(String message) {
        super(message);
    }
}
