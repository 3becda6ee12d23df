package com.elnoren.download.error;

/**
 * A download was asked for a file that is already there.
 */
public class FileAlreadyExistException extends Exception {

    public FileAlreadyExistException(String message) {
        super(message);
    }
}
