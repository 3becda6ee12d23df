package com.elnoren.library.exception;

/**
 * A failure whose message is meant for the user as it stands.
 */
public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
