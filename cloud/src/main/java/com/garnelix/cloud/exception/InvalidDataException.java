package com.garnelix.cloud.exception;

/**
 * Thrown when an item or a group is given data it cannot hold. Unchecked, so handlers that build
 * groups need not declare it.
 */
public class InvalidDataException extends RuntimeException {

    public InvalidDataException(String message) {
        super(message);
    }
}
