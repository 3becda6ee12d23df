package com.elnoren.library.exception;

import java.io.IOException;

/**
 * An I/O failure whose message is meant for the user as it stands.
 */
public class IOMessageException extends IOException {

    public IOMessageException(String message) {
        super(message);
    }
}
