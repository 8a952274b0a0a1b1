/*
 * Stand-in for the more-games ad SDK: its error, with a numeric code.
 */
package com.jalvatia.exception;

public class PBException extends Exception {
    private final int errorCode;

    public PBException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
